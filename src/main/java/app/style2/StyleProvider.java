/*
 * Source of named styles and a text render limit that can also adjust line and fill styles in
 * place.
 */
package app.style2;

public interface StyleProvider {

    boolean applyFillStyle(FillStyle fillStyle);

    boolean applyLineStyle(LineStyle styleToModify);

    int getTextRenderLimit();

    StyleEntry getStyle(String styleName);

}
