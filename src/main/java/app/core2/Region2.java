package app.core2;

import javax.microedition.midlet.MIDlet;

public class Region2 {
     public int  left = 0;
     public int  top = 0;
     public int  right = 0;
     public int  bottom = 0;
     /**
      * The horizontal tolerance scales with the display through MIDlet.dpToPx; the vertical test has no
      * margin.
      */
     public int margin = MIDlet.dpToPx(4);
    /**
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public Region2(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public boolean contains(int x, int y)
    {
        // be generous and allow a horizontal margin
        return  left - margin<= x && x <= right  + margin&&
           top <= y &&  y <= bottom ;
    }
    
    public String toString()
    {
        return "#Region(tl-x=" + left + 
          ", tl-y=" + top + 
          ", br-x=" + right + 
          ", br-y=" + bottom + ")";
    }
   
}
