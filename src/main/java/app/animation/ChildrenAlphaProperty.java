/*
 * Animatable float property that sets one alpha on every direct child of a ViewGroup. It remembers
 * the last value in a view tag so an animator can read a start value back.
 */
package app.animation;

import android.util.Property;
import android.view.ViewGroup;

import fendelor.apps.navBrowser.R;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float>{

    private ChildrenAlphaProperty(String name){
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup viewGroup){
        Float value=(Float)viewGroup.getTag(R.id.childrenAlphaTag);
        // Before any set the tag is empty, so reading starts from fully opaque 1.
        return value!=null ? value : 1f;
    }

    @Override
    public void set(ViewGroup viewGroup, Float alpha){
        viewGroup.setTag(R.id.childrenAlphaTag, Float.valueOf(alpha));
        final int n=viewGroup.getChildCount();
        for(int i=0; i<n; i++){
            viewGroup.getChildAt(i).setAlpha(alpha);
        }
    }

    public static final Property<ViewGroup, Float> CHILDREN_ALPHA=new ChildrenAlphaProperty("childrenAlpha");
}
