/*
 * Defines a tree control that holds row, cursor and axis items, paints through an ITlkPainter and
 * moves a view and an active cursor along a domain axis. Callers create items with the generic
 * create methods, read them back through the list getters, and steer zoom, navigation, cursor and
 * highlight through the methods below, while changes are reported to listeners registered with the
 * on... methods. Paint types, diagram kinds and their modifiers are packed into int bit fields
 * defined by the constants here. Selection and hover go through SelectItem, implemented here for a
 * marker on a row and for an index set within an item.
 */
package de.brariro.impulse.painttree;

import de.brariro.impulse.provider.SamplePosition;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.exploits.Marker;
import de.brariro.toolkits.ui.tlk.ITlkPainter;
import de.brariro.toolkits.ui.tlk.IndexList;
import de.brariro.toolkits.ui.tlk.controls.ITlkItem;
import de.brariro.toolkits.ui.tlk.controls.ITlkListener;
import de.brariro.toolkits.ui.tlk.controls.ITlkMenu;
import de.brariro.toolkits.ui.tlk.controls.ITlkTreeBase;

import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

public interface ITlkPaintTree extends ITlkTreeBase<ITlkPaintTreeRow, ITlkPaintTree.SelectItem> {
   /**
    * Diagram kinds run from 0 to 10 with no value 5, and DIAGRAM_MAX is bound to DIAGRAM_GANTT, so
    * it stays the largest kind only while GANTT is. Each non-zero kind shifted left by 12 bits
    * equals the base of the PAINT_ constant of the same name, e.g. DIAGRAM_TABLE 6 gives 0x6000,
    * which is PAINT_TABLE.
    */
   public final static int DIAGRAM_NONE = 0;
   public final static int DIAGRAM_LOGIC = 1;
   public final static int DIAGRAM_VECTOR = 2;
   public final static int DIAGRAM_EVENT = 3;
   public final static int DIAGRAM_LINE = 4;
   public final static int DIAGRAM_TABLE = 6;
   public final static int DIAGRAM_IMAGE = 7;
   public final static int DIAGRAM_CHART = 8;
   public final static int DIAGRAM_AREA = 9;
   public final static int DIAGRAM_GANTT = 10;
   public final static int DIAGRAM_MAX = DIAGRAM_GANTT;

   public final static int FOLDER_NORMAL = 0;
   public final static int FOLDER_ACCORDION = 1;

   /**
    * Single-bit flags from 0x0010 to 0x8000 that can be OR-ed together; they keep clear of the low
    * four bits, where every DIAGRAM_ kind (at most 10) fits.
    */
   public final static int DIAGRAM_MOD_INTERPOLATION = 0x0010;
   public final static int DIAGRAM_MOD_ANNOTATION = 0x0020;
   public final static int DIAGRAM_MOD_SCALE = 0x0040;
   public final static int DIAGRAM_MOD_AXIS = 0x0080;
   public final static int DIAGRAM_MOD_STACKED = 0x0100;
   public final static int DIAGRAM_MOD_TRANSPARENT = 0x0200;
   public final static int DIAGRAM_MOD_SLOPE_BASE = 0x0400;
   public final static int DIAGRAM_MOD_MULTI_COLOR = 0x0800;
   public final static int DIAGRAM_MOD_RELATION = 0x1000;
   public final static int DIAGRAM_MOD_LABEL = 0x2000;
   public final static int DIAGRAM_MOD_HIGHLIGHT = 0x4000;
   public final static int DIAGRAM_MOD_TAGGED = 0x8000;

   public final static int MARKER_NONE = 0;
   public final static int MARKER_ABOVE = 1;
   public final static int MARKER_WITHIN = 2;

   /**
    * Paint codes are 16-bit: PAINT_BASE_MASK keeps the top nibble as the base kind,
    * PAINT_PAINT_MASK keeps base plus subtype, and PAINT_MOD_MASK keeps the low modifier byte.
    * Example: PAINT_LINE_RANGE | PAINT_MOD_TAG_1 is 0x4401, and masking gives base 0x4000, paint
    * 0x4400 and mods 0x01.
    */
   public final static int PAINT_BASE_MASK = 0xf000;
   public final static int PAINT_PAINT_MASK = 0xff00;
   /**
    * The 0x0100 bit marks group variants, as in PAINT_TABLE_GROUP 0x6100 and PAINT_GANTT_GROUP
    * 0xa100.
    */
   public final static int PAINT_GROUP_MASK = 0x0100;
   public final static int PAINT_MOD_MASK = 0x00ff;
   /**
    * Within the modifier byte, the low nibble is a tag number read with PAINT_MOD_TAG_MASK: 0
    * means untagged and 1 to 15 are tags. The annotation and diff flags sit above it at 0x10 and
    * 0x20, so they never alter the tag.
    */
   public final static int PAINT_MOD_NOT_TAGGED = 0x00;
   public final static int PAINT_MOD_TAG_1 = 0x01;
   public final static int PAINT_MOD_TAG_MAX = 0x0f;
   public final static int PAINT_MOD_TAG_MASK = 0x000f;   
   public final static int PAINT_MOD_ANNOTATION = 0x10;
   public final static int PAINT_MOD_DIFF = 0x20;

   /**
    * Scale and alignment values are small enumerations, not bits. Horizontal and vertical
    * alignment both use 0 to 2, so a value's axis depends on which field holds it.
    */
   public final static int PAINT_PAR_SCALE_NONE = 0;
   public final static int PAINT_PAR_SCALE_SIMPLE = 1;
   public final static int PAINT_PAR_SCALE_KEEPASPECT = 2;
   public final static int PAINT_PAR_ALLIGN_LEFT = 0;
   public final static int PAINT_PAR_ALLIGN_CENTER = 1;
   public final static int PAINT_PAR_ALLIGN_RIGHT = 2;
   public final static int PAINT_PAR_ALLIGN_TOP = 0;
   public final static int PAINT_PAR_ALLIGN_MIDDLE = 1;
   public final static int PAINT_PAR_ALLIGN_BOTTOM = 2;

   /**
    * A parameter word packs a colour in the low byte, a size in bits 8 to 11 and the
    * PAINT_PAR_COLOR_REL flag at 0x1000. Example: 0x1305 gives colour 5, size bits 0x0300 (3 after
    * shifting right by 8) and the flag set.
    */
   public final static int PAINT_PAR_COLOR_MASK = 0x00ff;
   public final static int PAINT_PAR_SIZE_MASK = 0x0f00;
   public final static int PAINT_PAR_COLOR_REL = 0x1000;

   /**
    * These have no base nibble, so PAINT_BASE_MASK yields 0 for them, the same as for PAINT_NONE.
    */
   public final static int PAINT_NONE = 0;
   public final static int PAINT_WRAP = 0x0100;
   public final static int PAINT_BACK = 0x0200;

   /**
    * Subtypes are the base OR-ed with a value in bits 8 to 11: PAINT_LOGIC_0 is 0x1200 and
    * PAINT_LOGIC_X is 0x1800. Masking any of them with PAINT_BASE_MASK returns PAINT_LOGIC.
    */
   public final static int PAINT_LOGIC = 0x1000;
   public final static int PAINT_LOGIC_0 = PAINT_LOGIC | 0x0200;
   public final static int PAINT_LOGIC_1 = PAINT_LOGIC | 0x0400;
   public final static int PAINT_LOGIC_U = PAINT_LOGIC | 0x0600;
   public final static int PAINT_LOGIC_X = PAINT_LOGIC | 0x0800;
   public final static int PAINT_VECTOR = 0x2000;
   public final static int PAINT_EVENT = 0x3000;
   public final static int PAINT_EVENT_GROUP = PAINT_EVENT | 0x0200;
   public final static int PAINT_LINE = 0x4000;
   public final static int PAINT_LINE_POINT = PAINT_LINE | 0x0200;
   public final static int PAINT_LINE_RANGE = PAINT_LINE | 0x0400;
   public final static int PAINT_LINE_IMPULSE = PAINT_LINE | 0x0600;
   public final static int PAINT_TABLE = 0x6000;
   /**
    * PAINT_TABLE_SIMPLE_GROUP (0x6300) holds both the group bit of PAINT_TABLE_GROUP and the
    * 0x0200 of PAINT_TABLE_GROUP_SAMPLE, so a test for either bit alone also matches it; compare
    * the whole code to tell the three apart.
    */
   public final static int PAINT_TABLE_GROUP = PAINT_TABLE | PAINT_GROUP_MASK;
   public final static int PAINT_TABLE_GROUP_SAMPLE = PAINT_TABLE | 0x0200;
   public final static int PAINT_TABLE_SIMPLE_GROUP = PAINT_TABLE | PAINT_GROUP_MASK | 0x0200;
   public final static int PAINT_IMAGE = 0x7000;
   public final static int PAINT_CHART = 0x8000;
   public final static int PAINT_AREA = 0x9000;
   public final static int PAINT_GANTT = 0xa000;
   /**
    * The Gantt codes repeat the table pattern as 0xa100, 0xa200 and 0xa300, with the same overlap
    * for the simple group.
    */
   public final static int PAINT_GANTT_GROUP = PAINT_GANTT | PAINT_GROUP_MASK;
   public final static int PAINT_GANTT_GROUP_SAMPLE = PAINT_GANTT | 0x0200;
   public final static int PAINT_GANTT_SIMPLE_GROUP = PAINT_GANTT | PAINT_GROUP_MASK | 0x0200;

   /**
    * All three share base 0xe000, so PAINT_BASE_MASK alone cannot separate them; PAINT_PAINT_MASK
    * can, giving 0xe000, 0xe100 and 0xe200.
    */
   public final static int PAINT_ANNOTATION = 0xe000;
   public final static int PAINT_RELATION = 0xe100;
   public final static int PAINT_LABEL = 0xe200;

   /**
    * Equals PAINT_BASE_MASK, 0xf000, a base nibble that no other paint code here uses.
    */
   public final static int PAINT_VOLATILE = 0xf000;

   /**
    * MODE_LOOSE, MODE_RESIZE and MODE_ZOOM are separate bits, and MODE_STRICT is the absence of
    * all of them.
    */
   public final static int MODE_STRICT = 0;
   public final static int MODE_LOOSE = 0x00000001;
   public final static int MODE_RESIZE = 0x00000002;
   public final static int MODE_ZOOM = 0x00000004;
   /**
    * The left and right speeds form one 3-bit field in bits 4 to 6, holding values 1 to 6, not
    * independent flags. OR-ing two of them yields another member: MODE_LEFT_SLOW | MODE_RIGHT_SLOW
    * is 0x50, which is MODE_RIGHT_MED. Combine at most one speed with the low mode bits.
    */
   public final static int MODE_LEFT_SLOW = 0x00000010;
   public final static int MODE_LEFT_MED = 0x00000020;
   public final static int MODE_LEFT_FAST = 0x00000030;
   public final static int MODE_RIGHT_SLOW = 0x00000040;
   public final static int MODE_RIGHT_MED = 0x00000050;
   public final static int MODE_RIGHT_FAST = 0x00000060;

   /**
    * Two distinct bits. The short moveActiveCursor overload below passes 0 as content, which
    * matches neither.
    */
   public final static int CONTENT_SAMPLE = 0x0001;
   public final static int CONTENT_GROUP = 0x0002;

   static public final String  MENU_MAIN = "Main";
   static public final String  MENU_PLOT = "Samples";
   static public final String  MENU_CURSOR = "Cursor";
   static public final String  MENU_HEADER = "Header";

   public final static int TOOLTIP_TREE = 0;
   public final static int TOOLTIP_DIAGRAM = 1;
   public final static int TOOLTIP_AXIS = 2;
   public final static int TOOLTIP_DETAILS = 3;

   /**
    * Each value equals its field name and the suffix of a setter declared below, e.g.
    * "ConfigWidth" for setConfigWidth; ScrollOffset has a setter but no getter.
    */
   public static final String  Theme = "Theme";
   public static final String  ConfigWidth = "ConfigWidth";
   public static final String  ValueColumnWidth = "ValueColumnWidth";
   public static final String  ShowCursorDetails = "ShowCursorDetails";
   public static final String  ShowValueColumn = "ShowValueColumn";
   public static final String  ShowIcons = "ShowIcons";
   public static final String  ShowNamesRightAlligned = "ShowNamesRightAlligned";
   public static final String  ShowAxis = "ShowAxis";
   public static final String  ShowGrid = "ShowGrid";
   public static final String  FitVertical = "FitVertical";
   public static final String  ScrollOffset = "ScrollOffset";

   public static final String  AxisItem = "AxisItem";
   public static final String  GoToStart = "GoToStart";
   public static final String  GoToEnd = "GoToEnd";
   public static final String  ShowAll = "ShowAll";
   public static final String  Zoom = "Zoom";
   public static final String  IncZoom = "IncZoom";
   public static final String  DecZoom = "DecZoom";
   public static final String  MakeVisible = "MakeVisible";
   public static final String  StreamMode = "StreamMode";

   public static final String  Selection = "Selection";
   public static final String  SelectAll = "SelectAll";
   public static final String  SamplesSelection = "SamplesSelection";

   /**
    * The field is named SetActiveCursor, but its value is "ActiveCursor", so code that compares
    * strings must use the value, not the field name.
    */
   public static final String  SetActiveCursor = "ActiveCursor";
   public static final String  ShowCursor = "ShowCursor";
   public static final String  MoveActiveCursor = "MoveActiveCursor";
   public static final String  UpdateActiveValues = "UpdateActiveValues";
   public static final String  ActiveHoverChange = "ActiveHoverChange";

   public final static String  DefaultSelection = "DefaultSelection";

   public static final String  ItemResize = "ItemResize";
   public static final String  DomainAxisModified = "DomainAxisModified";
   public static final String  ActiveDomainAxisChanged = "ActiveDomainAxisChanged";
   public static final String  ValueAxisModified = "ValueAxisModified";
   public static final String  CursorModified = "CursorModified";
   public static final String  ActiveCursorChanged = "ActiveCursorChanged";
   public final static String  CursorDefaultSelection = "CursorDefaultSelection";
   public static final String  GeometryModified = "GeometryModified";
   public static final String  ItemSyncRequested = "ItemSyncRequested";
   public static final String  ActiveCursorValueRequested = "ActiveCursorValueRequested";
   public static final String  ActiveChangeUnderMouseRequested = "ActiveChangeUnderMouseRequested";

   public void setTheme(ITlkPaintTreeTheme theme);

   public ITlkPaintTreeTheme getTheme();

   public int getConfigWidth();

   public void setConfigWidth(int width);

   public int getValueColumnWidth();

   public void setValueColumnWidth(int width);

   public boolean getShowCursorDetails();

   public void setShowCursorDetails(boolean show, boolean notify);

   public boolean canShowCursorDetails();

   public boolean getShowValueColumn();

   public void setShowValueColumn(boolean show);

   public boolean getShowIcons();

   public void setShowIcons(boolean show);

   public boolean getShowNamesRightAlligned();

   public void setShowNamesRightAlligned(boolean show);

   public boolean getShowAxis();

   public void setShowAxis(boolean show);

   public boolean getShowGrid();

   public void setShowGrid(boolean show);

   public boolean getFitVertical();

   public void setFitVertical(boolean show);

   public void setScrollOffset(int offset);

   /**
    * The Class argument fixes the return type, so callers receive the requested row or item type
    * without a cast.
    */
   public <T extends ITlkPaintTreeRow> T create(Class<T> treeItemClass, ITlkPaintTreeRow parent, int index);

   public <T extends ITlkPaintTreeItem> T create(Class<T> itemClass, int flags);

   public ITlkPaintTreeRow getTreeItem();

   public List<ITlkPaintTreeRow> getAllTreeItems();

   public List<ITlkPaintTreeRow> getVisibleTreeItems();

   public List<ITlkPaintTreeCursor> getCursorItems();

   public List<ITlkPaintTreeCursor> getOrderedCursorItems();

   public List<ITlkPaintTreeAxis> getAxisItems();

   public void removeAllTreeItems();

   public void removeAllCursorItems();

   public void removeAllAxisItems();

   public void setExpanded(ITlkPaintTreeRow treeItem, boolean expanded);

   public IDomainAxis getActiveDomainAxis();

   public ITlkPaintTreeAxis getActiveAxis();

   public void setActiveAxis(ITlkPaintTreeAxis axis, String update);

   public void goToStart();

   public void goToEnd();

   public void showAll(boolean notify);

   public DomainValue getZoom();

   public void setZoom(DomainValue zoom);

   public void incZoom();

   public void decZoom();

   public void setStreamMode(boolean transpose);

   public boolean getStreamMode();

   public void enableSamplesSelection(boolean enable);

   public boolean hasTreeFocus();

   public boolean hasPaintFocus();

   public boolean hasDetailsFocus();

   public ITlkPaintTreeCursor getActiveCursor();

   public void setActiveCursor(ITlkPaintTreeCursor cursor, boolean notify);

   public void showCursor(ITlkPaintTreeCursor cursor);

   public void moveActiveCursor(DomainValue value, ITlkPaintTreeRow row, int idx, int content, boolean notify, int mode, boolean scroll);

   /**
    * Moves the cursor with no row target: row is null and idx and content are 0, while notify,
    * mode and scroll are passed through unchanged.
    */
   default public void moveActiveCursor(DomainValue value, boolean notify, int mode, boolean scroll) {
      moveActiveCursor(value, null, 0, 0, notify, mode, scroll);
   }

   public void setMenu(String context, ITlkMenu menu);

   public void highlightItem(ITlkPaintTreeItem item, int flags, boolean highlight);

   public void highlightItem(ITlkPaintTreeRow row, IAttachment attachment, int idx, boolean highlight);

   public void highlightItem(ITlkPaintTreeRow row, DomainValue position, int content, int idx, int flags, boolean highlight);

   /**
    * Unpacks a SamplePosition into domain position, content and index for the six-argument
    * overload. A null position falls back to a three-argument form. The cast to ITlkItem fixes
    * which overload the compiler binds, so removing it can change the method that runs.
    */
   default public void highlightItem(ITlkPaintTreeRow row, SamplePosition position, int flags, boolean highlight) {
      if (position != null) {
         highlightItem(row, position.getPosition(), position.getContent(), position.getIdx(), flags, highlight);
      } else
         highlightItem((ITlkItem) row, flags, highlight);
   }

   public void updateActiveValues();

   public boolean setActiveHoverChange(ITlkPaintTreeRow row, DomainValue position, DomainValue tooltipPosition, DomainValue tooltopRef, int content, int idx, List<IAttachment> attachments);

   public boolean paint(ITlkPainter painter);

   public void onItemResize(IItemResizeListener listener);

   public void onActiveCursorChanged(IActiveCursorChangedListener listener);

   public void onCursorModified(ICursorModifiedListener listener);

   public void onGeometryModified(IGeometryModifiedListener listener);

   public void onActiveDomainAxisChanged(IActiveDomainAxisChangedListener listener);

   public void onDomainAxisModified(IDomainAxisModifiedListener listener);

   public void onActiveHoverChangeRequested(IActiveHoverChangeRequestedListener listener);

   public interface IActiveHoverChangeRequestedListener extends ITlkListener {
      public void handle(ITlkPaintTreeRow row, DomainValue position, int content, int idx);
   }

   /**
    * Has the same handle signature as IActiveDomainAxisChangedListener, but the two are distinct
    * types, so a listener must implement the one its registration method expects.
    */
   public interface IDomainAxisModifiedListener extends ITlkListener {
      public void handle(ITlkPaintTreeAxis axis, IDomainAxis domainAxis);
   }

   public interface IActiveDomainAxisChangedListener extends ITlkListener {
      public void handle(ITlkPaintTreeAxis axis, IDomainAxis domainAxis);
   }

   public interface IGeometryModifiedListener extends ITlkListener {
      public void handle(int width, int height);
   }

   public interface ICursorModifiedListener extends ITlkListener {
      public void handle(ITlkPaintTreeCursor cursor, DomainValue oldPosition, boolean targeted, ITlkPaintTreeRow row, int content, int idx);
   }

   public interface IActiveCursorChangedListener extends ITlkListener {
      public void handle(ITlkPaintTreeCursor newCursor);
   }

   public interface IItemResizeListener extends ITlkListener {
      public void handle(ITlkPaintTreeRow item, int width, int heigth);
   }

   public interface PaintStyle {

      String getDiagram();

      int getType();

      String getFormat();

      String getValueColumnFormat();

      boolean hasMod(int flags);

      int getMods();

      boolean hasValueAxis();

      /**
       * Redeclared public with a PaintStyle return, so callers can copy a style without a cast.
       * Because no checked exception is declared, implementations cannot throw
       * CloneNotSupportedException.
       */
      public PaintStyle clone();
   }

   /**
    * A plain holder with public mutable fields and no behaviour. image is typed Object, so readers
    * must cast it to whatever type was stored.
    */
   public static class CachedImage {
      public Object image;
      public Rectangle bounds;
      public Rectangle area;
      public int index;
   }

   /**
    * Abstraction layer to handle selection and hover of simple items and Index Selections.
    */
   public interface SelectItem {

      /**
       * Every typed accessor below derives its result from this method.
       */
      ITlkPaintTreeItem item();

      boolean isDisposed();

      Object object();

      Object getData();

      /**
       * Each typed accessor returns item() cast to its subtype, or null when the item is another
       * kind, so callers test for null instead of using instanceof. item() is called twice, so it
       * must return the same object both times.
       */
      default ITlkPaintTreeRow rowItem() {
         return item() instanceof ITlkPaintTreeRow ? (ITlkPaintTreeRow)item() : null;
      }

      default ITlkPaintTreeSamples samplesItem() {
         return item() instanceof ITlkPaintTreeSamples ? (ITlkPaintTreeSamples)item() : null;
      }

      default ITlkPaintTreeFolder folderItem() {
         return item() instanceof ITlkPaintTreeFolder ? (ITlkPaintTreeFolder)item() : null;
      }

      default ITlkPaintTreeCursor cursorItem() {
         return item() instanceof ITlkPaintTreeCursor ? (ITlkPaintTreeCursor)item() : null;
      }

      default ITlkPaintTreeAxis axisItem() {
         return item() instanceof ITlkPaintTreeAxis ? (ITlkPaintTreeAxis)item() : null;
      }

      /**
       * Unlike the item accessors, this tests the selection object itself, not item().
       */
      default IndexSelectItem indexSelection() {
         return this instanceof IndexSelectItem ? (IndexSelectItem)this : null;
      }

      /**
       * Distinct bits (0x01, 0x02, 0x04 and 0x10), so several can be OR-ed into one mask.
       * Interface fields are implicitly public, static and final.
       */
      static int TYPE_ROWITEM = 0x01;
      static int TYPE_CURSORITEM = 0x02;
      static int TYPE_AXISITEM = 0x04;
      static int TYPE_ROWINDEX = 0x10;

      /**
       * All is...Selection queries default to false, and each implementation overrides the one
       * that describes it: MarkerSelectItem overrides isMarkerSelection and IndexSelectItem
       * overrides isIndexSelection.
       */
      default boolean isRowItemSelection() {
         return false;
      }

      default boolean isCursorItemSelection() {
         return false;
      }

      default boolean isAxisItemSelection() {
         return false;
      }

      default boolean isIndexSelection() {
         return false;
      }

      default boolean isMarkerSelection() {
         return false;
      }
   }

   /**
    * Selects one marker on a row: item() returns the row and object() returns the marker.
    */
   public static class MarkerSelectItem implements SelectItem {
      public ITlkPaintTreeRow item;
      public Marker           marker;

      public MarkerSelectItem(ITlkPaintTreeRow item, Marker marker) {
         this.item = item;
         this.marker = marker;
      }

      /**
       * Two marker selections are equal when both row and marker match under Utils.equals. Any
       * other type, IndexSelectItem included, compares unequal.
       */
      @Override
      public boolean equals(Object o) {
         if (o instanceof MarkerSelectItem) {
            MarkerSelectItem item = (MarkerSelectItem)o;
            if (!Utils.equals(this.item, item.item))
               return false;
            if (!Utils.equals(marker, item.marker))
               return false;
            return true;
         }
         return false;
      }

      @Override
      public boolean isMarkerSelection() {
         return true;
      }

      @Override
      public ITlkPaintTreeItem item() {
         return item;
      }

      @Override
      public Object object() {
         return marker;
      }

      /**
       * getData and isDisposed both delegate to the row, so item must be non-null when they are
       * called; the constructor does not check it.
       */
      @Override
      public Object getData() {
         return item.getData();
      }

      @Override
      public boolean isDisposed() {
         return item.isDisposed();
      }
   }

   /**
    * Selects a set of indices within one item, kept in the inherited IndexList, with content
    * stored beside them as a separate int.
    */
   public static class IndexSelectItem extends IndexList implements SelectItem {
      public ITlkPaintTreeItem item;
      public int               content;

      /**
       * Single-index form: stores item and content, then fills the inherited list through
       * set(index).
       */
      public IndexSelectItem(ITlkPaintTreeItem item, int content, int index) {
         this.item = item;
         this.content = content;
         set(index);
      }

      /**
       * Range form: stores the same two fields, then fills the list through setRange(from, to).
       */
      public IndexSelectItem(ITlkPaintTreeItem item, int content, int from, int to) {
         this.item = item;
         this.content = content;
         setRange(from, to);
      }

      public int content() {
         return content;
      }

      @Override
      public ITlkPaintTreeItem item() {
         return item;
      }

      /**
       * An index selection carries no object of its own, so this is always null.
       */
      @Override
      public Object object() {
         return null;
      }

      @Override
      public boolean isIndexSelection() {
         return true;
      }

      @Override
      public boolean isDisposed() {
         return item.isDisposed();
      }

      /**
       * Equality requires the same item under Utils.equals and equal inherited index lists.
       * content is not compared, so two selections that differ only in content are equal.
       */
      @Override
      public boolean equals(Object o) {
         if (o instanceof IndexSelectItem) {
            IndexSelectItem item = (IndexSelectItem)o;
            if (!Utils.equals(this.item, item.item))
               return false;
            if (!super.equals(o))
               return false;
            return true;
         }
         return false;
      }

      /**
       * Like isDisposed, this delegates to item, which must be non-null.
       */
      @Override
      public Object getData() {
         return item.getData();
      }
   }

}
