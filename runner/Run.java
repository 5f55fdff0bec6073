import org.junit.platform.launcher.*;
import org.junit.platform.launcher.core.*;
import org.junit.platform.launcher.listeners.*;
import static org.junit.platform.engine.discovery.DiscoverySelectors.*;
public class Run {
	public static void main(String[] a) {
		LauncherDiscoveryRequest r = LauncherDiscoveryRequestBuilder.request().selectors(selectPackage(a[0])).build();
		SummaryGeneratingListener l = new SummaryGeneratingListener();
		LauncherFactory.create().execute(r, l);
		l.getSummary().printTo(new java.io.PrintWriter(System.out));
		l.getSummary().printFailuresTo(new java.io.PrintWriter(System.out), 30);
	}
}
