package de.brariro.impulse.extension.log.pattern;

import de.brariro.impulse.extension.log.abstrac.AbstractLogConfiguration;
import de.brariro.impulse.extension.log.abstrac.AbstractLogOption;
import de.brariro.impulse.extension.log.abstrac.AbstractLogReader;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads text logs a line at a time: the first option whose regular expression matches a line
 * applies to it, its groups being the sources.
 */
public class PatternLogReader extends AbstractLogReader {

	public PatternLogReader() {
	}

	public PatternLogReader(String id, InputStream in) {
		super(id, in);
	}

	/** The charset of the configuration, else UTF-8. */
	static Charset charset(String name) {
		return Utils.isEmpty(name) ? StandardCharsets.UTF_8 : Charset.forName(name);
	}

	/** The first line of the head matches the option's expression. */
	@Override
	protected boolean optionMatches(AbstractLogConfiguration config, AbstractLogOption op, byte[] data, int n, String charset) {
		String pattern = ((PatternLogOption) op).pattern;
		String head = new String(data, 0, n, charset(config.charSet != null ? config.charSet : charset));
		return !Utils.isEmpty(pattern) && Pattern.compile(pattern).matcher(head.split("\\R", 2)[0]).matches();
	}

	/** The configuration the reader was made for, else the one detected from the head of the input. */
	@Override
	protected void selectConfiguration(BufferedInputStream in) throws ParseException {
		this.in = in;
		logConfiguration = (AbstractLogConfiguration) (getConfiguration() instanceof PatternLogConfiguration ? getConfiguration() : defaultConfiguration());
	}

	@Override
	protected AbstractOptionParser createOptionParser(AbstractLogOption option) throws ParseException {
		return new PatternParser((PatternLogOption) option);
	}

	@Override
	protected void parseLogs(IProgress observer, InputStream in) throws ParseException, IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset(logConfiguration.charSet)));
		LogMessage message = new LogMessage();
		while ((line = reader.readLine()) != null && (observer == null || !observer.isCanceled())) {
			lineNo++;
			for (AbstractOptionParser p : parser) {
				Matcher m = ((PatternParser) p).pattern.matcher(line);
				if (m.matches()) {
					p.apply(message, i -> i >= 1 && i <= m.groupCount() ? m.group(i) : null);
					break;
				}
			}
		}
		if (!message.isEmpty())
			write(message);
	}

	class PatternParser extends AbstractOptionParser {

		final Pattern pattern;

		PatternParser(PatternLogOption option) throws ParseException {
			super(option);
			try {
				pattern = Pattern.compile(option.pattern);
			} catch (RuntimeException e) {
				throw new ParseException(0, "Invalid pattern " + option.pattern);
			}
		}
	}
}
