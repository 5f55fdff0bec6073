/*
 * Connects to a TCP peer, either as a client or as a server taking one connection, and feeds the
 * received bytes to a record reader. The reader is chosen by the serializer id in the adaptor
 * preferences. run copies the configured properties into the public fields, optionally parses a
 * stimulation expression, and then hands the stream from getSocketInput to that reader. The socket
 * is opened inside the stream's prepareStream, which reads the fields run has set, so run must
 * fill them before the stream is built. The nested Preference, Instancer and Annotation classes
 * supply registry metadata and name TcpPort as the adaptor class.
 */
package de.brariro.impulse.samples.adaptors;

import de.brariro.impulse.expression.ISampleExpression;
import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.adaptor.AbstractCellReaderAdaptorPreference;
import de.brariro.toolkits.pattern.element.adaptor.ICellAdaptor;
import de.brariro.toolkits.pattern.element.adaptor.ICellAdaptorDescriptor;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.expression.IExpression;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.utils.storage.LateInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

@RegistryAnnotation( annotation = TcpPort.Annotation.class)
public class TcpPort extends AbstractRecordReaderAdaptor {

	/**
	 * Values of mode; they are also the indexes of the three labels given to the mode property in
	 * getPropertyModel.
	 */
	public static final int MODE_CLIENT = 0;

	/**
	 * Like client mode, but when the Socket constructor fails the stream waits with
	 * Actives.sleep(500) and retries until it connects or is closed.
	 */
	public static final int MODE_CLIENT_WAIT_FOR_SERVER = 1;

	/**
	 * Binds port and serves the first accepted client; accept is called once, so no further
	 * connections are taken.
	 */
	public static final int MODE_SERVER = 2;

	/**
	 * Access mode
	 */
	public int mode = 0;

	/**
	 * Server address (client mode only)
	 */
	public String server = "localhost";

	/**
	 * Port number
	 */
	public int port = 5000;
	
	
	/**
	 * Serializer id taken from the preferences in run; it is null when getPreferences returns
	 * null.
	 */
	public String serializer;
	
	/**
	 * Set in run from the property of the same name; the expression text is parsed only when this
	 * is true.
	 */
	public boolean enableExpression;
	/**
	 * Null unless stimulation is enabled, the text is non-empty and parsing succeeds; a parse
	 * error is swallowed and leaves it null.
	 */
	private IExpression expression;
	
	/**
	 * When non-null, it is handed to the LateInputStream as a File; it is read once, when
	 * getSocketInput builds the stream.
	 */
	public String logPath;
	
	public TcpPort() {
		super();
	}

	public TcpPort(ICellAdaptorDescriptor descriptor, String id, String name, String[][] namespaces) {
		super(descriptor, id, name, namespaces, getPropertyModel(descriptor, null));
	}

	/**
	 * Type 4096 is accepted only with the default configuration id. Otherwise pType may have no
	 * bit outside 0x2000, so only 0 and 0x2000 (8192) pass. A non-Integer type becomes -1, and -1
	 * & 0x2000 is 0x2000, not -1, so it is rejected. Type 4096 with another configuration gives
	 * 4096 & 0x2000 = 0 and is rejected too.
	 */
	public static boolean supports(Object type, Object configuration) {
		int pType = type instanceof Integer ? ((Integer) type).intValue() : -1;
		if (4096 == pType && "cellAdaptor.configuration.default".equals(configuration))
			return true;
		return pType == (pType & 0x2000);
	}

	/**
	 * Declares the editable properties and their defaults, which match the field initialisers:
	 * client mode, localhost, port 5000, no log path, stimulation off and an empty expression.
	 */
	public static IPropertyModel getPropertyModel(ICellAdaptorDescriptor descriptor, Object value) {
		PropertyModel model = new PropertyModel();
		model.add("mode", MODE_CLIENT, new String[] { I18n.CellPort_Tcp_Mode0, I18n.CellPort_Tcp_Mode1,
				I18n.CellPort_Tcp_Mode2 },null,null, new String[] { I18n.CellPort_Tcp_Mode, null,
				I18n.CellPort_Tcp_Mode_Description });
		model.add("server","localhost",null,null, new String[] { I18n.CellPort_Tcp_Server, null, null });
		model.add("port", 5000,null,null,null, new String[] { I18n.CellPort_Tcp_Socket, null, null });

		model.add("logPath", null,null,null, new String[] { I18n.CellPort_Tcp_LogPath, null, null });
		model.add("enableExpression", false,null, new String[] { I18n.CellPort_Tcp_EnableStimulation, null, null });
		model.add("expression", "", null,null, new String[] { I18n.General_Expression, null, null });
		return model;
	}

	@Override
	public ICover run(IProgress progress, ICell context, int type) {
		super.run(progress, context, type);
		AbstractCellReaderAdaptorPreference ppref = getPreferences(Preference.class);
		// Properties are copied into the fields on every run because prepareStream later reads
		// mode, server, port and expression from those fields, not from the properties.
		mode = getTypedProperty("mode", Integer.class);
		server = getProperty("server");
		port = getTypedProperty("port", Integer.class);
		
		enableExpression = getTypedProperty("enableExpression", Boolean.class);
		// Reset first so that an expression from an earlier run is not reused when stimulation is
		// now off or fails to parse.
		expression = null;
		if (enableExpression)
			try {
				ISampleExpression.Builder expressionBuilder = new ISampleExpression.Builder("out");
				expression = Utils.isEmpty(getProperty("expression")) ? null : expressionBuilder.parse(getProperty("expression"));
			} catch (Exception e) {
			}
		logPath = getProperty("logPath");
		
		serializer = ppref != null ? ppref.serializer : null;
		// The reader pulls from the socket stream; no connection exists yet, since sockets are
		// opened only when the stream calls prepareStream.
		ICellSerializer.ICellReader reader = Elements.serializers.newInstance(serializer, this.getLabel(), null,"record", null, getSocketInput(progress));
		if (reader != null)
			reader.run(progress, context, 2);
		else {
			// The serializer id, possibly null, is appended to the message text.
			addMessage(I18n.Record_Include_CouldNotCreateReader, 4,
					I18n.Record_Include_CouldNotCreateReader + serializer, null);
		}
		return cover;
	}

	public InputStream getSocketInput(final IProgress monitor) {
		
		// logPath must already be set, because it is read here and not in prepareStream.
		LateInputStream stream = new LateInputStream(logPath!=null ? new File(logPath):null) {
			
			// Connection state lives in the anonymous stream, so each call to getSocketInput gets
			// its own sockets.
			IScriptContextProvider scriptContextProvider = null;

			ServerSocket serverSocket = null;
			Socket socket = null;
			InputStream in = null;
			OutputStream out = null;

			
			// Closing the server socket also breaks an accept that is still waiting; accept then
			// throws, and prepareStream reports the failure.
			@Override
			public void close() throws IOException {
				super.close();
				if (serverSocket!=null)
					serverSocket.close();
				serverSocket=null;
			}
			protected InputStream prepareStream() {
				
				// In both client modes the loop runs until a socket exists or closed is set.
				if (mode == MODE_CLIENT || mode == MODE_CLIENT_WAIT_FOR_SERVER) {
					while (socket == null && !closed) {
						try {
							socket = new Socket(server, port);
							in = socket.getInputStream();
							out = socket.getOutputStream();
						} catch (Throwable e) {
							// socket is still null only when the Socket constructor itself failed,
							// and only wait mode then sleeps and retries. A failure after the
							// socket exists, or any failure in plain client mode, sets closed so
							// the loop ends, and the failure is reported.
							if (socket == null && mode == MODE_CLIENT_WAIT_FOR_SERVER)
								Actives.sleep(500);
							else {
								closed = true;
								addMessage(I18n.Adapter_CouldNotCreateSocket, 4,
										I18n.Adapter_CouldNotCreateSocket_Description, e);
							}
						}
					}
				} else if (mode == MODE_SERVER)
					try {
						// accept blocks until one client connects; a bind or accept failure leaves
						// socket null, so null is returned.
						serverSocket = new ServerSocket(port);
						socket = serverSocket.accept();
						in = socket.getInputStream();
						out = socket.getOutputStream();
					} catch (Throwable e) {
						addMessage(I18n.Adapter_CouldNotCreateSocket, 4,
								I18n.Adapter_CouldNotCreateSocket_Description, e);
					}
				if (socket != null)
					try {
						// Binds the connected socket and its output stream as "socket" and "out"
						// before evaluating, so the expression can write back to the peer; any
						// exception it throws is swallowed.
						if (expression!=null)
							Actives.run(new IExecutable() {
							public void execute(IProgress monitor) {
								try {
									expression.set("socket", socket);
									expression.set("out", out);
									expression.eval();
								} catch (Exception e) {
								}
							}
						});
						return in;
					} catch (Throwable e) {
						addMessage(I18n.Adapter_CouldNotCreateInput, 4,
								I18n.Adapter_CouldNotCreateInput_Description, e);
					}
				// Reached when no socket was made: connect or bind failed, or the stream was
				// closed before a client connection succeeded.
				return null;
			}

		};
		return stream;
	}


	public static class Controls extends AbstractControlProvider {

		@Override
		protected boolean fillThis() {
			return true;
		}

	}


	@CellAnnotation( annotation = Preference.Annotation.class, dynamicChildren = "cellAdaptor.configuration.default")
	public static class Preference extends AbstractCellReaderAdaptorPreference {
		/**
		 * Registry id shared by Preference, its Instancer and TcpPort.Annotation.
		 */
		public final static String TYPE = "de.brariro.impulse.adapter.tcp";

		@SuppressWarnings("unchecked")
		public Class<? extends ICellAdaptor> getClazz() {
			return (Class<? extends ICellAdaptor>) (Class) TcpPort.class;
		}


		public String getCellType() {
			// Same "record" type string that run passes to the serializer when creating the
			// reader.
			return "record";
		}
		
		
		
		@RegistryAnnotation( annotation = Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {
			@Override
			protected void initOne(String idPath, ICell parent, ICell cell) {
				super.initOne(idPath, parent, cell);
			}
			static class Annotation {
				/**
				 * Gives "de.brariro.instancer.de.toem.impulse.adapter.tcp".
				 */
				public static final String id = "de.brariro.instancer." + TYPE;
				public static final String cellType = TYPE;
			}
		}

		static class Annotation {
			public static final String id = TYPE;
			/**
			 * Metadata is copied from TcpPort.Annotation, which in turn names Preference as its
			 * multiton, so both annotations describe one registered adaptor.
			 */
			public static final String label = TcpPort.Annotation.label;
			public static final String description = TcpPort.Annotation.description;
			public static final String iconId = TcpPort.Annotation.iconId;
			public static final String helpURL = TcpPort.Annotation.helpURL;
			public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		}

	}
	

	public static class Annotation extends AbstractProducingRecordAdaptor.Annotation {
		@SuppressWarnings("unchecked")
		public static final Class<? extends ICell> multiton = (Class<? extends ICell>) (Class) Preference.class;
		/**
		 * Same id as Preference.TYPE, so the adaptor and its preference register under one id.
		 */
		public static final String id = Preference.TYPE;
		public static final String label = I18n.CellPort_Tcp;
		public static final String iconId = I18n.CellPort_Tcp_IconId;
		public static final String description = I18n.CellPort_Tcp_Description;
		public static final String helpURL = I18n.CellPort_Tcp_HelpURL;
	}

	
}
