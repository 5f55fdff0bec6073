package de.brariro.impulse.samples.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.brariro.impulse.TestData;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.iterator.SamplePointer;
import de.brariro.impulse.samples.raw.Logic;

import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * A written sample formatted by the formatter its format names, as the diagrams and sample
 * view do (pointer at the sample, format id with its suffix, or the signal's default format).
 */
class SamplesFormattersTest {

	static ISamplesWriter structs() {
		return TestData.writeStructs("s", new String[] { "text", "number" }, new Object[] { "x", 26L });
	}

	static Stream<Arguments> formats() {
		return Stream.of(
				// a one-bit logic signal defaults to bin, a wider one to hex
				Arguments.of(TestData.write("s", 5, 1, 0, Logic.parse("0b1")), ISample.FORMAT_DEFAULT, "0b1"),
				Arguments.of(TestData.write("s", 2, -1, 0, 5L), "bin", "0b101"),
				Arguments.of(TestData.write("s", 2, -1, 0, 0L), "bool", "false"),
				// bytes are shown unsigned; a suffix limits their number
				Arguments.of(TestData.write("s", 6, -1, 0, new byte[] { 1, 0x2f, -1, 16 }), ISample.FORMAT_DEFAULT, "4 bytes starting with: 012fff10"),
				Arguments.of(TestData.write("s", 6, -1, 0, new byte[] { 1, 0x2f, -1, 16 }), "bytes/2", "4 bytes starting with: 012f"),
				Arguments.of(TestData.write("s", 3, -1, 0, 3.14159), "dec/0.00", "3.14"),
				Arguments.of(TestData.write("s", 5, 8, 0, Logic.parse("0b10100101")), "dec", "165"),
				// the signal's base (ns) shown in us; a base label fixes the source base instead
				Arguments.of(TestData.write("s", 2, -1, 0, 1500L), "domain/us", "1.5us"),
				Arguments.of(TestData.write("s", 2, -1, 0, 1500L), "ms/s", "1.5s"),
				Arguments.of(TestData.write("s", 5, 8, 0, Logic.parse("0b1010zx01")), ISample.FORMAT_DEFAULT, "0xAX"),
				Arguments.of(TestData.write("s", 2, -1, 10, 255L), "html/hex", "<b>Index:</b> 0<br/><b>Position:</b> 10ns<br/><b>Value:</b> 0xFF"),
				Arguments.of(structs(), ISample.FORMAT_DEFAULT, "text:x; number:26"),
				Arguments.of(TestData.write("s", 2, -1, 0, 1L), "label/0:off,1:on", "on"),
				Arguments.of(TestData.write("s", 6, -1, 0, new byte[] { 8, -1 }), "oct", "0o010377"),
				Arguments.of(structs(), "values/number", "26"),
				Arguments.of(TestData.write("s", 9, -1, 0, new long[] { 1, 2, 3 }), "values/0,2", "1; 3"),
				// "none" shows nothing, an unknown format the plain value
				Arguments.of(TestData.write("s", 2, -1, 0, 255L), "none", null),
				Arguments.of(TestData.write("s", 2, -1, 0, 255L), "ascii", "255"));
	}

	@ParameterizedTest
	@MethodSource("formats")
	void formatsSamples(ISamplesWriter samples, String format, String expected) {
		assertEquals(expected, new SamplePointer(PackedSamples.createReader(samples), 0).format(format));
	}
}
