/*
 * Wraps one object that is both an Item and a Choice and presents it as a single Item subclass.
 * Item behaviour such as the view, commands, listeners, owner, layout and highlight goes to the
 * base reference. List operations go to the target reference. Both refer to the same object, split
 * by type.
 */
package app.form;

import android.view.View;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ButtonBarItem;
import javax.microedition.lcdui.ItemSelectListener;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Command;

public class DelegatingItem extends Item implements Choice {
    /**
     * The same object as target, seen as an Item and set once in the constructor.
     */
    private Item base;
    private Choice target;

    /**
     * Item must also be an Item; the cast throws otherwise. View and listener calls go to that
     * base, while choice-list calls go to the Choice target.
     */
    public DelegatingItem(Choice item) {
        // A null target is rejected at once instead of failing later in a delegated call.
        if (item == null) {
            throw new RuntimeException("target==null!");
        }
        this.target = item;
        this.base = (Item) item;
        // A ButtonBarItem base is handed this wrapper so it can refer back to the delegate.
        if (base instanceof ButtonBarItem) {
            ((ButtonBarItem) base).setDelegate(this);
        }
    }

    @Override
    public void clearItems() {
        target.clearItems();
    }

    @Override
    public boolean isSelected(int index) {
        return target.isSelected(index);
    }

    @Override
    public void addCommand(Command item) {
        base.addCommand(item);
    }

    @Override
    public String getString(int elementNum) {
        return target.getString(elementNum);
    }

    @Override
    public Vector<Command> getCommands() {
        return base.getCommands();
    }

    @Override
    public ItemSelectListener getListener() {
        return base.getListener();
    }

    @Override
    public View getView() {
        return base.getView();
    }

    @Override
    public int getSelectedIndex() {
        return target.getSelectedIndex();
    }

    @Override
    public void insert(int elementNum, String stringPart, Image icon) {
        target.insert(elementNum, stringPart, icon);
    }

    @Override
    public boolean isSelected() {
        // Asks the base, not the target, so this reflects the Item's own selected state rather
        // than any entry.
        return base.isSelected();
    }

    @Override
    public int append(String stringPart, Image icon) {
        return target.append(stringPart, icon);
    }

    @Override
    public void notifyStateChanged() {
        base.notifyStateChanged();
    }

    @Override
    public void setSelectedIndex(int elementNum, boolean selected) {
        // This is the only call here that adds a check: indexes below zero or at or above size()
        // are dropped, so with three entries an index of 3 or -1 does nothing. This covers targets
        // such as SpinnerItem, whose own setSelectedIndex stores any value.
        if (elementNum >= 0 && elementNum < this.size()) {
            target.setSelectedIndex(elementNum, selected);
        }
    }

    @Override
    public void setOwner(Form form) {
        base.setOwner(form);
    }

    @Override
    public int size() {
        // Also used by the range check in setSelectedIndex.
        return target.size();
    }

    @Override
    public void setHighlight(boolean highlight) {
        base.setHighlight(highlight);
    }

    @Override
    public void setListener(ItemSelectListener listener) {
        base.setListener(listener);
    }

    @Override
    public void setItemStateListener(ItemStateListener listener) {
        base.setItemStateListener(listener);
    }

    @Override
    public void setLayout(int depth) {
        base.setLayout(depth);
    }

}
