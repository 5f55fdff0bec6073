package de.brariro.impulse.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The readers of the core part, made by the registry's descriptors as the program makes them.
 */
class RecordReadersTest {

	@TempDir
	static Path workspace;

	@BeforeAll
	static void workspace() {
		System.setProperty("impulse.workspace", workspace.toString());
	}

	/** The line reader applies to no file by itself: it reads only when named. */
	@Test
	void lineReaderIsNeverTheBest() {
		ICellSerializer.ICellReader lines = Elements.serializers.get("de.brariro.impulse.reader.line").newInstance(new ByteArrayInputStream(new byte[0]));
		assertEquals(-1, lines.isApplicable("log.txt", null, null, null));
		ISerializerDescriptor best = Elements.serializers.getApplicable("log.txt", "text".getBytes(StandardCharsets.UTF_8));
		assertTrue(best == null || !best.getId().equals("de.brariro.impulse.reader.line"));
	}
}
