/*
 * Supplies the default value and the validation for the record viewer's serializer selector and
 * its configuration selector, using hints stored on the viewer's element. The configuration flag
 * picks which selector an instance serves, and only serializer mode does real checks. After every
 * value change it asks the viewer to refresh its controls.
 */
package de.brariro.impulse.parts.viewer;

import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.controller.source.HintSource;

class SerializerSource extends HintSource {

    boolean configuration;
    final RecordViewerProvider provider;

    public SerializerSource(RecordViewerProvider provider, boolean configuration) {
        super(2, "reader.atempt", null);
        this.provider = provider;
        this.configuration = configuration;
    }

    @Override
    protected IElement hintElement() {
        return provider.recordViewer.getElement();
    }

    @Override
    public Object getDefaultValue() {
        // With an unbound or missing base element there is no default. Otherwise the cover's
        // serializer wins, and the element's "reader.used" hint is the fallback.
        if (provider.recordViewer.baseElement != null && provider.recordViewer.baseElement.isBound()) {
            ICover cover = provider.recordViewer.baseElement.getCover();
            return cover != null ? cover.getSerializer() : hintElement() != null ? hintElement().getHint("reader.used") : null;
        }
        return null;
    }

    // Reports a needed reload when the selection differs from the attempted serializer, else the last load messages
    public IValidationResult validate(Object newValue, int type) {
        // Example in serializer mode with type 0: if the new value is "A" and the attempted hint
        // is "B", this gives the reload info. If they are equal, it returns getLoadMessage, which
        // may be null. With bit 0x200 set it gives OK, and with bit 0x100 set it always gives OK.
        String used = hintElement() != null ? hintElement().getHint("reader.atempted") : null;
        if (!configuration && (type & 0x100) == 0)
            if (!Utils.equals(newValue, used))
                return ValidationResult.info(I18n.Serializer_NeedToReload1);
            else if ((type & 0x200) == 0)
                return provider.getLoadMessage();
        return ValidationResult.OK;
    }

    @Override
    public void changeValue(Object newValue, boolean isLoad) {
        // The base handling runs first, so the viewer's refresh sees the value that was just
        // applied.
        super.changeValue(newValue, isLoad);
        provider.recordViewer.finallyUpdateControls();
    }

}
