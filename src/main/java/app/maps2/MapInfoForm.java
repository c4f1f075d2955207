/*
 * Draws an overlay panel for a map that offers an unlock action, in one of two layouts. Without an
 * elapsed-time supplier it shows a centred dialog with the map name and an unlock button. With one
 * (demo) it shows a compact button at the left edge that opens a prompt with the remaining demo
 * time. handleTap receives the screen size, computes margins and recreates the button, and
 * handleCommand then draws the background and caption and lets the superclass draw components;
 * handleCommand draws nothing until handleTap has created the caption.
 */
package app.maps2;

import app.core.ByteData;
import app.core.ValueSupplier;
import app.geom.Point2d;
import app.license.LicenseService;
import app.license2.ProductCatalog;
import app.ui3.AppActions;
import app.ui3.AppController;
import app.ui3.Button2;
import app.ui3.MenuGroup;
import app.ui3.TextLabel;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import shared.onyx.lang.StringTable;

public class MapInfoForm extends MenuGroup {

    private Point2d metrics;
    private Button2 infoButton;
    private TextLabel caption;
    private int screenWidth;
    private int screenHeight;
    private int margin;
    private int topMargin;
    private boolean enabled = true;
    private String mapName;
    private ByteData[] layers;
    private LicenseService context;
    private ValueSupplier<Long> elapsed;
    /**
     * True exactly when an elapsed supplier was passed in; decided once in the constructor.
     */
    private boolean demo;

    public MapInfoForm(LicenseService c, ByteData[] data, String name, ValueSupplier<Long> elapsed) {
        mapName = name;
        layers = data;
        context = c;
        this.elapsed = elapsed;
        demo = elapsed!= null;
    }

    /**
     * Converts the supplier's milliseconds to whole seconds and formats minutes plus zero-padded
     * seconds. Example: 125000 ms -> 125 s -> "2min 05sec". Without a supplier it returns an empty
     * string.
     */
    private String formatElapsed() {
        if( elapsed != null) {
            long l = elapsed.getValue() / 1000;
            int min = ((int) l) / 60;
            int sec = (int) (l % 60);
            String secString = sec < 10 ? "0" + sec : String.valueOf(sec);
            return String.valueOf(min) + "min " + secString + "sec";
        }
        return "";
    }

    @Override
    public void handleTap(int w, int h) {
        Font f = Button2.font;
        int buttonHeight = f.getHeight() + 10;
        screenWidth = w;
        screenHeight = h;
        margin = w / 10;
        topMargin = h / 10;
        // Demo shrinks the panel height to two top margins plus two button heights and drops the
        // side margin.
        if( demo ) {
            topMargin = MIDlet.dpToPx(60);
            h = topMargin * 2 + buttonHeight * 2;
            screenHeight = h;
            margin = 0;
        }
        // The previous button is removed before a new one is added, so repeated layouts don't
        // stack buttons.
        if(infoButton != null) {
            removeComponent(infoButton);
        }

        String buttonName = demo ? "Info" : StringTable.unlock;
        int buttonWidth = f.stringWidth(buttonName)*2;
        int ww = screenWidth - margin*2 - 40;
        if( buttonWidth >= ww ) {
            buttonWidth = ww;
        }

        // The button height is half the top margin, but never less than the font height plus 10.
        int ty = topMargin/2;
        if(ty < buttonHeight) {
            ty = buttonHeight;
        }
        int dy = 0;
        // In demo the button is shifted down by metrics.y when setMetrics has supplied one.
        if(metrics != null) {
            dy = (int)metrics.y;
        }
        if( !demo ) {
            infoButton = new Button2(buttonName, (screenWidth-buttonWidth) / 2, (screenHeight - topMargin) - ty - 40, buttonWidth, ty) {
                @Override
                protected void onClick() {
                    ProductCatalog.getInstance().init(context, layers, true);
                }
            };
        } else {
            infoButton = new Button2(buttonName, MIDlet.dpToPx(10), dy+(screenHeight - topMargin) - ty - 40, buttonWidth, ty) {
                @Override
                protected void onClick() {
                    String message = mapName + "\n\n" + StringTable.demoModeMessage + "\n" + StringTable.demoRemainingTime + ": " + formatElapsed()+"\n\n"+StringTable.unlockNow;
                    AppActions.showPrompt(StringTable.question, message, new CommandListener() {
                        @Override
                        public void commandAction(Command cmd, Displayable item) {
                            if( cmd == AppActions.cmdConfirm) {
                                ProductCatalog.getInstance().init(context, layers, true);
                            }
                        }
                    });
                }
            };
        }
        addComponent(infoButton);
        String label = demo ? "Demo" : mapName;
        caption = new TextLabel(AppController.fontSmallFaceB, label, screenWidth-margin*2-10);
    }

    @Override
    public boolean handleCommand(Graphics dc) {
        if (caption == null) {
            return false;
        }

        int dialogWidth = screenWidth - margin * 2;
        int dialogHeight = screenHeight - topMargin * 2;

        dc.setColor(0xC8303030);

        if( demo ) {
            int radius = dialogWidth / 20;
            // Uses the button's left offset as padding around it. The rectangle starts at minus
            // the radius, so its left corners fall off screen.
            int buttonY = infoButton.getTop()-infoButton.getLeft();
            int buttonHeight = infoButton.getHeight()+infoButton.getLeft()*2;
            int buttonWidth = infoButton.getWidth()+infoButton.getLeft()*2+radius;
            dc.fillRoundRect(radius*-1, buttonY, buttonWidth, buttonHeight, radius, radius);
        } else {
            int radius = dialogWidth / 20;
            dc.fillRoundRect(margin, topMargin, dialogWidth, dialogHeight, radius, radius);
            dc.setColor(0xFFFFFF);
            // Anchor 17 is HCENTER|TOP, which centres the caption on the screen's midline.
            caption.draw(dc, screenWidth / 2, topMargin + 30, 17);
        }
        super.handleCommand(dc);
        return true;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setMetrics(Point2d m) {
        metrics = m;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
