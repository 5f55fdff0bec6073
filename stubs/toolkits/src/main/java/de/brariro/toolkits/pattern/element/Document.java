// Stand-in for the toolkits' document (de.brariro.toolkits.pattern.element), written from the project's callers.
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.pattern.element.serializer.IUriStream;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A document over a resource (a File, a URL or a byte array). Its root cell is set by whoever
 * produced it, or read from the resource by load through read, which subclasses give.
 */
public abstract class Document implements IDocument {

	private final String uri;
	private final Object resource;
	private final Map<String, String> hints = new LinkedHashMap<>();
	private ICell cell;
	private boolean loaded;

	public Document(String uri, Object resource) {
		this.uri = uri;
		this.resource = resource;
	}

	/** Reads the root cell from the resource. */
	protected abstract ICell read(IProgress progress) throws Exception;

	@Override
	public String getName() {
		if (resource instanceof File)
			return ((File) resource).getName();
		String u = uri != null ? uri.replaceAll("/+$", "") : "";
		return u.substring(u.lastIndexOf('/') + 1);
	}

	@Override
	public String getUri() {
		return uri;
	}

	@Override
	public String getIconId() {
		return cell != null ? cell.getIconId() : null;
	}

	@Override
	public String getHint(String key) {
		synchronized (hints) {
			return hints.get(key);
		}
	}

	@Override
	public void setHint(String key, String value) {
		synchronized (hints) {
			if (value == null)
				hints.remove(key);
			else
				hints.put(key, value);
		}
	}

	/** A document is bound when its resource exists. */
	@Override
	public boolean isBound() {
		return resource instanceof File ? ((File) resource).exists() : resource != null;
	}

	@Override
	public boolean isCell(Class<?> clazz) {
		return cell != null && (clazz == null || clazz.isInstance(cell));
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T asCell() {
		return (T) cell;
	}

	@Override
	public <T> T asCell(Class<?> clazz) {
		return getCell(clazz);
	}

	@Override
	public boolean hasCell() {
		return cell != null;
	}

	@Override
	public ICell getCell() {
		return cell;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getCell(Class<?> clazz) {
		return isCell(clazz) ? (T) cell : null;
	}

	@Override
	public void setCell(ICell cell) {
		if (this.cell instanceof Cell)
			((Cell) this.cell).setDocument(null);
		this.cell = cell;
		if (cell instanceof Cell)
			((Cell) cell).setDocument(this);
	}

	@Override
	public boolean isDocument() {
		return true;
	}

	@Override
	public IDocument asDocument() {
		return this;
	}

	/** The folder's element for a file, else none. */
	@Override
	public IElement getContainer() {
		File parent = resource instanceof File ? ((File) resource).getAbsoluteFile().getParentFile() : null;
		return parent != null ? Elements.getElement(parent) : null;
	}

	/** The elements of the files in a folder, else the root cell if any. */
	@Override
	public List<? extends IElement> getChildren() {
		List<IElement> list = new ArrayList<>();
		File[] files = resource instanceof File ? ((File) resource).listFiles() : null;
		if (files != null) {
			Arrays.sort(files);
			for (File f : files)
				list.add(Elements.getElement(f));
		} else if (cell != null)
			list.add(cell);
		return list;
	}

	@Override
	public Object getResource() {
		return resource;
	}

	@Override
	public InputStream getResourceStream(IProgress progress) {
		try {
			if (resource instanceof File)
				return new UriStream(new FileInputStream((File) resource), ((File) resource).toURI());
			if (resource instanceof URL)
				return new UriStream(((URL) resource).openStream(), ((URL) resource).toURI());
			if (resource instanceof byte[])
				return new UriStream(new ByteArrayInputStream((byte[]) resource), uri != null ? new URI(uri) : null);
		} catch (IOException | URISyntaxException e) {
			SystemLog.log(e);
		}
		return null;
	}

	@Override
	public void load(boolean force, Consumer<IElement> done) {
		synchronized (this) {
			if ((!loaded || force) && isBound()) {
				loaded = true;
				try {
					setCell(read(null));
				} catch (Exception e) {
					SystemLog.error(e);
				}
			}
		}
		if (done != null)
			done.accept(this);
	}

	@Override
	public String toString() {
		return uri;
	}

	private static class UriStream extends FilterInputStream implements IUriStream {

		private final URI location;

		UriStream(InputStream in, URI location) {
			super(new BufferedInputStream(in));
			this.location = location;
		}

		@Override
		public URI getLocation() {
			return location;
		}

		@Override
		public String getCharSet() {
			return null;
		}
	}
}
