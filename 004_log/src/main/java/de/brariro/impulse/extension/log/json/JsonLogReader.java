package de.brariro.impulse.extension.log.json;

import de.brariro.impulse.extension.log.abstrac.AbstractLogConfiguration;
import de.brariro.impulse.extension.log.abstrac.AbstractLogOption;
import de.brariro.impulse.extension.log.abstrac.AbstractLogReader;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Reads JSON logs: the records are the objects of the input (one after the other, or the elements
 * of an array); the first option whose match key holds a value matching its pattern applies to a
 * record, the values of its keys being the sources.
 */
public class JsonLogReader extends AbstractLogReader {

	public JsonLogReader() {
	}

	public JsonLogReader(String id, InputStream in) {
		super(id, in);
	}

	/** The mapper of the format. */
	protected ObjectMapper mapper() {
		return new ObjectMapper();
	}

	/** The configuration class of the reader. */
	protected Class<? extends AbstractLogConfiguration> configurationClass() {
		return JsonLogConfiguration.class;
	}

	/** The records of the input: its values one after the other, or the elements of its array; read as they are asked for. */
	Iterator<JsonNode> records(Reader reader) throws IOException {
		com.fasterxml.jackson.core.JsonParser p = mapper().createParser(reader);
		boolean array = p.nextToken() == JsonToken.START_ARRAY;
		if (array)
			p.nextToken();
		return new Iterator<JsonNode>() {
			boolean advance;

			public boolean hasNext() {
				try {
					if (advance)
						p.nextToken();
					advance = false;
					return p.currentToken() != null && !(array && p.currentToken() == JsonToken.END_ARRAY);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}

			public JsonNode next() {
				try {
					advance = true;
					return p.readValueAsTree();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		};
	}

	/** The value at the dotted key, as text; null if the record has none. */
	static String value(JsonNode record, String key) {
		JsonNode node = record;
		for (String k : key.split("\\."))
			node = node != null ? node.get(k) : null;
		return node == null || node.isNull() ? null : node.isValueNode() ? node.asText() : node.toString();
	}

	/** The option takes the record: it holds the match key, with a value matching the match pattern. */
	static boolean takes(JsonLogOption option, Pattern pattern, JsonNode record) {
		if (Utils.isEmpty(option.matchKey))
			return true;
		String value = value(record, option.matchKey);
		return value != null && (pattern == null || pattern.matcher(value).matches());
	}

	static Pattern pattern(JsonLogOption option) {
		return Utils.isEmpty(option.matchPattern) ? null : Pattern.compile(option.matchPattern);
	}

	static Charset charset(String name) {
		return Utils.isEmpty(name) ? StandardCharsets.UTF_8 : Charset.forName(name);
	}

	/** The option takes the first record of the head. */
	@Override
	protected boolean optionMatches(AbstractLogConfiguration config, AbstractLogOption op, byte[] data, int n, String charset) {
		try {
			Iterator<JsonNode> records = records(new InputStreamReader(new ByteArrayInputStream(data, 0, n), charset(config.charSet != null ? config.charSet : charset)));
			return records.hasNext() && takes((JsonLogOption) op, pattern((JsonLogOption) op), records.next());
		} catch (RuntimeException | IOException e) {
			return false;
		}
	}

	/** The configuration the reader was made for, else the one detected from the head of the input. */
	@Override
	protected void selectConfiguration(BufferedInputStream in) throws ParseException {
		this.in = in;
		logConfiguration = (AbstractLogConfiguration) (configurationClass().isInstance(getConfiguration()) ? getConfiguration() : defaultConfiguration());
	}

	@Override
	protected AbstractOptionParser createOptionParser(AbstractLogOption option) throws ParseException {
		return new JsonParser((JsonLogOption) option);
	}

	@Override
	protected void parseLogs(IProgress observer, InputStream in) throws ParseException, IOException {
		LogMessage message = new LogMessage();
		for (Iterator<JsonNode> records = records(new InputStreamReader(in, charset(logConfiguration.charSet))); records.hasNext()
				&& (observer == null || !observer.isCanceled());) {
			JsonNode record = records.next();
			line = record.toString();
			lineNo++;
			for (AbstractOptionParser p : parser) {
				JsonParser jp = (JsonParser) p;
				if (takes(jp.option, jp.pattern, record)) {
					p.apply(message, i -> i >= 1 && i <= jp.sources.length ? value(record, jp.sources[i - 1]) : null);
					break;
				}
			}
		}
		if (!message.isEmpty())
			write(message);
	}

	class JsonParser extends AbstractOptionParser {

		final JsonLogOption option;
		final Pattern pattern;
		final String[] sources;

		JsonParser(JsonLogOption option) throws ParseException {
			super(option);
			this.option = option;
			this.sources = option.sources();
			try {
				pattern = pattern(option);
			} catch (RuntimeException e) {
				throw new ParseException(0, "Invalid match pattern " + option.matchPattern);
			}
		}
	}
}
