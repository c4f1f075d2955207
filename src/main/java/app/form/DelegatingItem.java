package app.form;

import android.view.View;

import java.util.Vector;

import javax.microedition.lcdui.a0_2;
import javax.microedition.lcdui.g0_2;
import javax.microedition.lcdui.i0_2;
import javax.microedition.lcdui.j0_2;
import javax.microedition.lcdui.ItemSelectListener;
import javax.microedition.lcdui.k_2;
import javax.microedition.lcdui.l0_2;
import javax.microedition.lcdui.Command;

public class DelegatingItem extends i0_2 implements k_2 {
    private i0_2 base;
    private k_2 target;

    /**
     * Item must also be an i0_2; the cast throws otherwise. View and listener calls go to that
     * base, while choice-list calls go to the k_2 target.
     */
    public DelegatingItem(k_2 item) {
        if (item == null) {
            throw new RuntimeException("target==null!");
        }
        this.target = item;
        this.base = (i0_2) item;
        // A j0_2 base is handed this wrapper so it can refer back to the delegate.
        if (base instanceof j0_2) {
            ((j0_2) base).setDelegate(this);
        }
    }

    @Override
    public void clearItems() {
        target.clearItems();
    }

    @Override
    public boolean Y(int index) {
        return target.Y(index);
    }

    @Override
    public void g(Command item) {
        base.g(item);
    }

    @Override
    public String getString(int elementNum) {
        return target.getString(elementNum);
    }

    @Override
    public Vector<Command> i() {
        return base.i();
    }

    @Override
    public ItemSelectListener j() {
        return base.j();
    }

    @Override
    public View getView() {
        return base.getView();
    }

    @Override
    public int n() {
        return target.n();
    }

    @Override
    public void n0(int elementNum, String stringPart, g0_2 icon) {
        target.n0(elementNum, stringPart, icon);
    }

    @Override
    public boolean o() {
        return base.o();
    }

    @Override
    public int o0(String stringPart, g0_2 icon) {
        return target.o0(stringPart, icon);
    }

    @Override
    public void p() {
        base.p();
    }

    @Override
    public void q(int elementNum, boolean selected) {
        // Out-of-range indexes are silently ignored before forwarding, with size() taken from the
        // target.
        if (elementNum >= 0 && elementNum < this.size()) {
            target.q(elementNum, selected);
        }
    }

    @Override
    public void s(a0_2 form) {
        base.s(form);
    }

    @Override
    public int size() {
        return target.size();
    }

    @Override
    public void u(boolean highlight) {
        base.u(highlight);
    }

    @Override
    public void setListener(ItemSelectListener listener) {
        base.setListener(listener);
    }

    @Override
    public void y(l0_2 listener) {
        base.y(listener);
    }

    @Override
    public void z(int depth) {
        base.z(depth);
    }

}
