/*
 * The record include cell resolves a source URI to a document and imports that document into
 * itself through a named serializer reader. Resolution expands ${NAME} environment placeholders,
 * tries a registered element first, and otherwise treats the URI as a file path, resolving
 * relative paths against the folder of the containing document's file. execute keeps the cover
 * returned by the reader, which the controls later read for a default serializer. The nested
 * Instancer creates such cells from a source whose String data becomes the source URI, and
 * Controls builds the editor, with embeddedControls bits choosing which sections appear.
 */
package de.brariro.impulse.cells.record;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.parts.IRecordViewer;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IDocument;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IBaseSourcedInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancerInformation;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.general.ISupports;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegisteredObjects;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.controller.base.CheckSetController;
import de.brariro.toolkits.ui.controller.base.ElementTreeController;
import de.brariro.toolkits.ui.controller.base.ImageController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.controller.commands.CommandButtonController;
import de.brariro.toolkits.ui.controller.source.FieldSource;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class RecordInclude.
 */
@CellAnnotation(annotation = RecordInclude.Annotation.class, dynamicChildren = {})
public class RecordInclude extends AbstractActiveRecordCell implements IRecord.Include {

	/** The source. */
	@FieldAnnotation(annotation = source.class)
	public String source;

	// Id of the reader looked up in Elements.serializers by both execute and getPropertyModel; the
	// annotation declares the properties field as affected by a change.
	@FieldAnnotation(annotation = serializer.class, affects="properties")
	public String serializer;

	/** The source element. */
	transient IElement sourceElement;

	/** The cover. */
	transient ICover cover;

	// Returns the stored id as is, which may be null when no reader was chosen.
	@Override
	public String getSerializer() {
		return serializer;
	}
	
	/**
	 * Sets the source.
	 *
	 * @param source
	 *            the new source
	 */ 
	public void setSource(IElement source) {
		// Stores the element's URI, not the element, so the source must not be null and is
		// re-resolved on each use.
		this.source = source.getUri();
	}

	/**
	 * Gets the source.
	 *
	 * @return the source
	 */
	@Override
	public String getSource() {
		return source;
	}

	// Resolves the current source with this cell as context, so relative paths follow this cell's
	// document.
	public IDocument getDocument() {
		return getDocument(this, source);
	}

	/**
	 * Replace env.
	 *
	 * @param s
	 *            the s
	 * @return the string
	 */
	public static String replaceEnv(String s) {
		// Null input gives null output instead of an empty string.
		if (s == null)
			return null;
		// The reluctant group makes "${A}/${B}" match two names rather than one span from the
		// first "${" to the last "}".
		Matcher matcher = Pattern.compile("\\$\\{(.*?)\\}").matcher(s);
		StringBuffer replaced = new StringBuffer();
		while (matcher.find()) {
			String value = System.getenv(matcher.group(1));
			// quoteReplacement stops "$" or "\" inside a value from being read as group
			// references; an unset variable keeps its placeholder, so "${HOME}/x.rec" becomes
			// "/home/u/x.rec" only when HOME is "/home/u".
			matcher.appendReplacement(replaced, Matcher.quoteReplacement(value != null ? value : matcher.group()));
		}
		// Copies the text after the last match; a string without placeholders comes back
		// unchanged.
		matcher.appendTail(replaced);
		return replaced.toString();
	}

	/**
	 * Gets the document.
	 *
	 * @param cell
	 *            the cell
	 * @param uri
	 *            the uri
	 * @return the document
	 */
	public static IDocument getDocument(ICell cell, String uri) {
		// Returns null whenever the element cannot be resolved, otherwise its document view.
		IElement element = getElement(cell, uri);
		return element != null ? element.asDocument() : null;
	}

	/**
	 * Gets the element.
	 *
	 * @param cell
	 *            the cell
	 * @param uri
	 *            the uri
	 * @return the element
	 */
	public static IElement getElement(ICell cell, String uri) {
		// Placeholders are expanded before both lookups, so the registry lookup and the file
		// fallback see the same text.
		uri = replaceEnv(uri);
		// A registered element wins; the file fallback runs only when the registry has nothing for
		// the URI.
		IElement ele = Elements.getElement(uri);
		if (ele != null)
			return ele;
		// A relative path such as "data/a.rec" with a parent resource "/p/main.doc" becomes
		// "/p/data/a.rec"; without a File resource it stays relative to the process working
		// directory.
		File file = new File(uri);
		if (!file.isAbsolute()) {
			IDocument parent;
			parent = cell != null ? ((IDocument)cell.getDocumentContainer()) : null;
			Object resource = parent instanceof IDocument ? parent != null ? parent.getResource() : null : null;
			if (resource instanceof File)
				file = new File(((File) resource).getParent(), uri);
		}
		return file != null ? Elements.getElement(file) : null;
	}

	// Ignores the cell argument and reports the inherited saveContent flag.
	public boolean canBeSaved(ICell cell) { 
		return saveContent;
	}

	@Override
	public IPropertyModel getPropertyModel(ICell cell,Object context) {
		// Only this cell, or no cell, in the "properties" context gets the reader's own property
		// model; an unknown serializer id falls through to the inherited model.
		if((cell==this||cell==null)&&ICell.IS_PROPERTYMODEL_CONTEXT(context, "properties")) {
			ISerializerDescriptor  descriptor = Elements.serializers.get(serializer);
			if(descriptor!=null)
				return descriptor.getPropertyModel(this, context);
		}
		return super.getPropertyModel(cell, context);
	}
	
	@Override
	public void clean(IProgress progress) {
		// The selector gives 0 for IRecord.Source children and 1 for every other child, so source
		// children are treated apart from imported content.
		removeAllChildren(element -> element instanceof IRecord.Source ? 0 : 1);
	}
	
	@Override
	public void execute(IProgress progress) {
		// Import needs a resolved document that is bound; otherwise an error message naming the
		// source URI is added.
		IDocument elementContainer = getDocument();

		if (elementContainer != null && elementContainer.isBound()) {
			if (progress != null)
				progress.doing(I18n.General_Serializer_Import + " " + elementContainer.getName());
			// The reader is created from the serializer id, the document name, the "record"
			// context and the document's resource stream.
			ICellSerializer.ICellReader importer = Elements.serializers.newInstance(serializer, elementContainer.getName(), null, "record",
					null, elementContainer.getResourceStream(progress));
			// Cleared first so a failed reader leaves no cover from an earlier run for the
			// controls to show.
			cover = null;
			if (importer!=null)
				cover = importer.run(progress, this, 2);
			else
				addMessage(I18n.Record_Include_CouldNotCreateReader, 4, I18n.Record_Include_CouldNotCreateReader+serializer, null);
		} else 
			addMessage(I18n.Record_Include_CouldNotResolveElement, 4, I18n.Record_Include_CouldNotResolveElement+source, null);
	}

	// Style -1 selects the full layout with groups for serializer and source.
	public static ITlkControlProvider getControls() {
		return new RecordInclude.Controls(RecordInclude.class, -1);
	}

	@Override
	public ITlkControlProvider getEmbeddedControls() {
		// embeddedControls 0 means no embedded controls; any other value is passed on as the
		// bitmask that fillSection3 tests.
		return embeddedControls != 0 ? new RecordInclude.Controls(RecordInclude.class, embeddedControls) : null;
	}
 
	/**
	 * The Class Annotation.
	 */
	static class Annotation {
		
		/** The Constant id. */
		public static final String id = "record.include";
		/** The Constant label. */
		public static final String label = I18n.Record_Include;
		/** The Constant description. */
		public static final String description = I18n.Record_Include_Description;
		/** The Constant iconId. */
		public static final String iconId = I18n.Record_Include_IconId;
		/** The Constant helpURL. */
		public static final String helpURL = I18n.Record_Include_HelpURL;
		/**
		 * Links this cell type to the Instancer below.
		 */
		public static final Class<? extends IInstancer>[] instancer = new Class[]{Instancer.class};
	}

	/**
	 * The Class Instancer.
	 */
	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer implements IBaseSourcedInstancer {

		/**
		 * The Class Annotation.
		 */
		static class Annotation {

			/** The Constant id. */
			public static final String id = "de.brariro.instancer.record.include";

			/** The Constant cellType. */
			public static final String cellType = "record.include";
		}

		/** The type. */
		int type;

		/** The data. */
		Object data;

		/**
		 * Instantiates a new instancer.
		 */
		public Instancer() {
		}

		/**
		 * Instantiates a new instancer.
		 *
		 * @param copy
		 *            the copy
		 * @param type
		 *            the type
		 * @param data
		 *            the data
		 */
		Instancer(Instancer copy, int type, Object data) {
			// Copies the base instancer's settings and adds the source data used when a cell is
			// created.
			super(copy);
			this.type = type;
			this.data = data;
		}

		@Override
		protected void initOne(String context, ICell fresh, ICell parent) {
			// Base initialisation runs before the source is set, so the data value overrides
			// whatever the base set for source.
			super.initOne(context, fresh, parent);
			// Instancer data is applied as the source only when the cell is created below a
			// parent, and only if that data is a String.
			if (parent != null) {
				if (data instanceof String)
					fresh.setValue("source", (String) data);
			}
		}

		public boolean supportsSources(int flags) {
			// True when bit 1 or bit 4 of the flags is set, e.g. flags 4 gives true and flags 2
			// gives false.
			return (flags & 5) != 0;
		}

		public IInstancer<IInstancerInformation, IInformationGroup> forSource(int type, Object data) {
			// Returns a new instancer so the registered one keeps no per-source data.
			return new Instancer(this, type, data);
		}
	
	}
	
	// Label and description for the source field annotation.
	static class source {
		public static final String label = I18n.Record_Include_Source;
		public static final String description = I18n.Record_Include_Source_Description;
	}
	
	// Label, description and help for the serializer field annotation.
	static class serializer {
		public static final String label = I18n.General_Serializer_Reader;
		
		public static final String description = I18n.General_Serializer_Reader_Description;
		
		public static final String helpURL = I18n.General_Serializer_Reader_HelpURL;
	}

	/**
	 * The Class Controls.
	 */
	protected static class Controls extends AbstractActiveRecordCell.Controls {

		/**
		 * Kept so the configuration callback can show or hide it; null unless bit 4 or the full
		 * layout built it.
		 */
		ITlkComposite properties;
		
		/**
		 * -1 for the full layout, otherwise the embeddedControls bitmask.
		 */
		int style;

		/**
		 * Instantiates a new controls.
		 *
		 * @param cellClass
		 *            the cell class
		 * @param style
		 *            the style
		 */
		public Controls(Class<? extends ICell> cellClass, int style) {
			super(cellClass);
			this.style = style;
		}
		
		@Override
		public boolean fillThis() {
			// Embedded styles skip the full fill and build only the selectable sections.
			if (style == -1)
				super.fillThis();
			else
				fillSection3();
			return true;
		}

		@Override
		public void fillSection2() {
			// Edits embeddedControls with bits 1, 2, 4 and 8 for serializer, configuration,
			// properties and source, the same bits fillSection3 tests.
			tlk().addCheckSet(container(), new CheckSetController(editor(),field("embeddedControls")).initOptions(new Object[] { 1, 2, 4, 8 }), 
					2, cols(), 1, new String[] { I18n.General_Serializer,
							I18n.General_Configuration, I18n.General_Properties, I18n.General_Source}, null, null, new String[0]);	
		}
		
		@Override
		public void fillSection3() {
			// Lists only reader serializers, with a "None" entry.
			IRegisteredObjects.ContentInformation importers = Elements.serializers.select(I18n.General_None, true, null, null, ICellSerializer.ICellReader.class);
			// The grouping box exists only in the full layout; embedded styles place controls
			// directly in the container.
			ITlkGroup options = style==-1 ? tlk().addGroup(container(), null, cols(), cols(), 1, new String[] { I18n.General_Serializer, null, I18n.General_Serializer_Description, I18n.General_Serializer_HelpURL}) : null;
			// Binds a selector to the serializer field; the configuration flag makes validation
			// always pass for the configuration selector.
			class SerializerSource extends FieldSource {
				boolean configuration;

				public SerializerSource(boolean configuration) {
					super(null, RecordInclude.Controls.this.field("serializer"));
					this.configuration = configuration;
				}

				public Object getDefaultValue() {
					// Shows the serializer reported by the last import's cover as the default, or
					// nothing before any import.
					ICover cover = getCell() instanceof RecordInclude ? ((RecordInclude)getCell()).cover : null;
					return cover!=null ? cover.getSerializer() : null;
				}

				public IValidationResult validate(Object value, int operationMode) {
					// mode bit 0x100 skips validation, bit 0x200 accepts without checking the messages
					if(configuration || (operationMode&0x100)!=0)
						return ValidationResult.OK;
					Object serializer = null;
					if(getCell() instanceof RecordInclude) {
						ICover cover = ((RecordInclude)getCell()).cover;
						serializer = cover!=null ? cover.getSerializer() : null;
					}
					// Bit 0x200 accepts the value without looking at the cell's messages.
					if((operationMode&0x200)!=0) 
						return ValidationResult.OK;
					// Reports the most severe message child of the cell, so import errors surface
					// on the reader selector.
					if(getCell() instanceof RecordInclude) 
						return ValidationResult.mostSevere(getCell().getChildren(CellProducerMessage.class));
					// Cells of other types get no validation result.
					return null;
				}

				@Override
				public void changeValue(Object value, boolean additional) {
					super.changeValue(value, additional);
				}

			}
			// Style 0 uses the default clear action; other styles add a reload button that runs
			// the record command.
			if(style==-1||(style&1)!=0) {
				fillInformationSelector(options != null ? options : container(), new SerializerSource(false),
						cols(), 0, (IGroupedInformations) importers, I18n.General_Serializer_NoSerializer, null, defaultOnEdit, style==0 ? defaultOnClear : (parent, controller) ->
							tlk().addButton(parent, new CommandButtonController(editor(), "de.brariro.impulse.commands.record.run", (ICommandHandler) editorOrContainer(IRecordViewer.class), false) {
								public boolean isAffected(IElementEvent event) {
									// Every element event counts as affecting the button.
									return true;
								}
								@Override
								public void connect(Object model) {
									super.connect(model);
									// The command parameter is set to this cell's URI after
									// connecting, so the run targets the edited cell.
									if(hasCell())
										parameter0 = getCell().getCellUri();
								}
							}.initApplyCmd(false, true, false), 1, 4096, new String[] { "", "de-toem-toolkits-tlk-css-general-reload-image" }), new String[] { I18n.General_Serializer_Reader, null, I18n.General_Serializer_Reader_Description, I18n.General_Serializer_Reader_HelpURL});	
			}
			if(style==-1||(style&2)!=0)
				fillInformationConfigurationSelector(options!=null ? options : container(), new SerializerSource(true),
						cols(), 0, (IGroupedInformations)importers, I18n.General_SerializerConfigurations_NoConfig, (controller, event, configuration, current) -> {
								// Looks up the registry preference of the chosen reader to test
								// its capabilities.
								IRegistryObject.Preference preference = getSelectorPreference(controller.getValueAsString(), (IGroupedInformations)importers, null);
								// The properties tab is shown only when the chosen configuration
								// supports flag 8192 and no configuration of it is chosen.
								showControl(((preference instanceof ISupports && ((ISupports)preference).supports(8192, null)) && configuration==null)  , properties);
								// Layout is recomputed because the properties tab may have
								// appeared or disappeared.
								tlk().reflow();
						}, defaultOnEdit, defaultOnClear, new String[] { I18n.General_SerializerConfiguration, null, I18n.General_SerializerConfiguration_Description, I18n.General_SerializerConfiguration_HelpURL});
			if(style==-1||(style&4)!=0) {
				// The property tabs edit the properties field whose model getPropertyModel takes
				// from the reader.
				properties = fillPropertyTabFolder(options!=null ? options : container(), field("properties"), cols(), cols(), 1, new String[] {});
			}
			ITlkGroup source = style==-1 ? tlk().addGroup(container(), null, cols(), cols(), 1, new String[] { I18n.General_Source, null, I18n.Record_Include_Source_Group_Description}) : null;
			if(style==-1||(style&8)!=0) {
				// Style 0 adds bit 1 to the wrap style; other styles pass only 0x100000.
				ITlkComposite group = tlk().wrap(source != null ? source : container(), null,  3, cols(), 0x100000|(style==0 ? 1 : 0), (label, parent) -> {
				tlk().addImage(parent, new ImageController(editor(), field("source")) {
					protected Object convert(Object value) {
						// The image receives the resolved document instead of the raw URI string.
						return value instanceof String ? RecordInclude.getDocument(getCell(), (String) value) : value;
					}
				}, tlk().ld(1, 16777216, 2, 16777216, 0), 0, new String[] {});
				tlk().addText(parent, new TextController(editor(), field("source")) {
					protected ITlkControl.Options.Option[] fetchOptions(final String path, boolean all) {
						if (!all) {
							// Completion is offered only for typed text; a request for all options
							// returns null.
							final String trim = Utils.trim(path);
							ICell parent = getCell();
							final IDocument container = parent != null ? (IDocument) parent.getDocumentContainer() : null;
							return fetchOptions(trim, filter -> {
									List<IElement> filtered = new ArrayList<IElement>();
									// Candidates are the file system root, the siblings of this
									// cell's document, and the children of the element the typed
									// text resolves to.
									filtered.add(Elements.getElement(new File("/")));
									ICell cell = getCell();
									IElement ele = cell != null ? cell.getDocumentContainer() : null;
									ele = ele != null ? ((IElement) ele).getContainer() : null;
									if (ele != null)
										filtered.addAll(ele.getChildren());
									ele = RecordInclude.getElement(cell, filter);
									// If the text does not resolve, the part before the last "/"
									// is tried, so "data/ab" lists the children of "data"; idx>0
									// keeps "/ab" from trying an empty path.
									if (ele == null && !Utils.isEmpty(filter) && filter.contains("/")) {
										int idx = filter.lastIndexOf("/");
										if(idx>0)
											ele = RecordInclude.getElement(cell, filter.substring(0, idx));
									}
									if (ele != null)
										filtered.addAll(ele.getChildren());
									return filtered;
							}, value -> {
									IElement ele = (IElement) value;
									if (ele.isBeing()) {
										Object physical = ele.asBeing().getResource();
										if (physical instanceof File) {
											String text = ((File) physical).getAbsolutePath();
											// Files inside the document's own folder are shown by
											// name, others by absolute path.
											if(container!=null&&ele.isChild(container.getContainer()))
												text = ((File) physical).getName();
											// Keeps entries containing the typed text, or all when
											// nothing is typed, but drops an exact match.
											if ((Utils.isEmpty(trim) || (text.contains(trim) )) && !text.equals(trim))
												return new ITlkControl.Options.Option(text, text, ele.getIconId(), 0);
										}
									}
									return null;
							}, all, 0);
						}
						return null;
					}
				}, tlk().ld(1, 524288, 0), 67108864, new String[] {});
				}, new String[] { I18n.View_Signal_PrimarySource, null, I18n.View_Signal_PrimarySource_Description, I18n.View_Signal_PrimarySource_HelpURL });
				
				// A file tree in an in-place dialog lets the source be picked instead of typed.
				tlk().addInPlaceDialog(container(), group, new AbstractControlProvider() {
					protected boolean fillThis() {
						tlk().addTree(container(), 
								new ElementTreeController(editor(),field(RecordInclude.class,"source")) { 
									@Override
									public void doUpdateControl(IElementEvent event) {
										super.doUpdateControl(event);
										// A string source is resolved and selected in the tree so
										// the current document is visible.
										if(converted instanceof String) {
										IDocument doc = RecordInclude.getDocument(getCell(), (String) converted);
										select(doc, false);
										makeVisible(Elements.getElements(new IElement[] { doc }));
										}
									}
									@Override
									protected void onSelectionChanged() {
										super.onSelectionChanged();
										IElement sele = getSelectedElement();
										// Writing the selection's URI back keeps the text field
										// and tree in step; an empty selection clears the source.
										setValue(sele != null ? sele.getUri() : null, true, false, false, false);
									}
								}.initElements(Elements.getElement("file:/"), 10).initShowRoot(true)
						, tlk().ld(1, 4, 0, 524288, 15), 1048640, null, null, null);
						return false;
					}
				}, 1, cols(), new String[] {});
			}

		}


	}

}
