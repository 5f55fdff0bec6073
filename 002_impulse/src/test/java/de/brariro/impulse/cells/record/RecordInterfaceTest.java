package de.brariro.impulse.cells.record;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.TestData;
import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.adaptor.ICellAdaptorDescriptor;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;
import de.brariro.toolkits.pattern.threading.Progress;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The modes of the TCP port of a record interface on this machine (retrying client, server), its
 * bytes read as lines, and the message when it cannot connect.
 */
class RecordInterfaceTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void workspace() {
		System.setProperty("impulse.workspace", dir.toString());
	}

	/** A port preference made by its instancer below the ports' root, named. */
	static ICellAdaptorDescriptor port(String instancer, String name) {
		ICell preference = Elements.instancers.get(instancer).createOne(null, ImpulsePreferences.adaptorPreferences);
		preference.setName(name);
		ImpulsePreferences.adaptorPreferences.addChild(preference);
		return (ICellAdaptorDescriptor) preference;
	}

	/** A TCP port that reads lines. */
	static String tcp() {
		ICellAdaptorDescriptor port = port("de.brariro.instancer.de.brariro.impulse.adapter.tcp", "tcp" + System.nanoTime());
		((ICell) port).setValue("serializer", "de.brariro.impulse.reader.line");
		return port.getId();
	}

	/** Runs an interface of a record with the port and properties, as the viewer runs it. */
	static RecordInterface run(String adapter, String[][] properties) {
		Record record = new Record();
		RecordInterface face = (RecordInterface) Elements.instancers.get("de.brariro.instancer.record.interface").createOne(null, record);
		record.addChild(face);
		face.adapter = adapter;
		face.properties = properties;
		face.clean(new Progress("clean"));
		face.execute(new Progress("run"));
		return face;
	}

	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Sends the lines to a client of the server socket once it connects. */
	static CompletableFuture<Void> serve(ServerSocket server) {
		return CompletableFuture.runAsync(() -> {
			try (ServerSocket s = server; Socket client = s.accept(); OutputStream out = client.getOutputStream()) {
				out.write("one\ntwo\n".getBytes(StandardCharsets.US_ASCII));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	static List<Object> lines(RecordInterface face) {
		return TestData.values(face.getChild("Lines"));
	}

	/** The retrying client waits for a server that listens only later. */
	@Test
	void readsAsRetryingClient() throws Exception {
		int port = freePort();
		CompletableFuture<Void> sent = CompletableFuture.runAsync(() -> {
			try {
				Thread.sleep(700);
				serve(new ServerSocket(port)).get(10, TimeUnit.SECONDS);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		RecordInterface face = run(tcp(), new String[][] { { "mode", "1" }, { "server", "localhost" }, { "port", "" + port } });
		sent.get(10, TimeUnit.SECONDS);
		assertEquals(List.of("one", "two"), lines(face));
	}

	@Test
	void readsAsServer() throws Exception {
		int port = freePort();
		CompletableFuture<Void> sent = CompletableFuture.runAsync(() -> {
			for (int i = 0; i < 100; i++)
				try (Socket socket = new Socket("localhost", port); OutputStream out = socket.getOutputStream()) {
					out.write("one\ntwo\n".getBytes(StandardCharsets.US_ASCII));
					return;
				} catch (IOException e) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException i2) {
						return;
					}
				}
		});
		RecordInterface face = run(tcp(), new String[][] { { "mode", "2" }, { "port", "" + port } });
		sent.get(10, TimeUnit.SECONDS);
		assertEquals(List.of("one", "two"), lines(face));
	}

	/** A client without a server leaves a message and no lines. */
	@Test
	void tellsWhenItCannotConnect() throws Exception {
		RecordInterface face = run(tcp(), new String[][] { { "mode", "0" }, { "server", "localhost" }, { "port", "" + freePort() } });
		assertEquals(I18n.Adapter_CouldNotCreateSocket, ((CellProducerMessage) face.getChildren().get(0)).getName());
	}
}
