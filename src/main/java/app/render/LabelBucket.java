package app.render;

import app.buckets.LabelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The labels placed on one tile, in the order they were placed.
 */
public class LabelBucket {
	public final List<LabelItem> labels = new ArrayList<>();
}
