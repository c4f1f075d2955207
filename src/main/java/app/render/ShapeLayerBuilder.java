/*
 * Turns styled geometries into label and sprite entries in a LabelBucket, which is stored in the
 * LayerStore under ProfileSettings.bucketKey and created on first use. Line labels are placed part
 * by part through LineLabelPlacer. Polygon labels sit at the mean of the first ring's points, and
 * point labels and Picture2 symbols are placed at each point. placeElement returns false on every
 * path.
 */
package app.render;

import app.buckets.LabelItem;
import app.buckets.RenderLayer;
import app.buckets.Sprite;
import app.coords.Geom;
import app.coords.GeomElement;
import app.coords.Point2;
import app.layerlist.LayerList;
import app.style.Element;
import app.style.Label;
import app.style.Picture2;
import app.tiledata.LayerStore;

public class ShapeLayerBuilder implements LayerList.Listener {

	@Override
	public void onVisibilityChanged(LayerStore layers, boolean visible) {
	}

	/**
	 * Every call with the same LayerStore adds to the one bucket stored there.
	 */
	private LabelBucket getOrCreateBucket(LayerStore layers) {
		LabelBucket bucket = (LabelBucket) layers.get(ProfileSettings.bucketKey);
		if (bucket == null) {
			bucket = new LabelBucket();
			layers.put(ProfileSettings.bucketKey, bucket);
		}
		return bucket;
	}

	@Override
	public boolean placeElement(LayerStore layers, RenderLayer layer, GeomElement geom, Element element, int zoom) {
		if (element instanceof Label) {
			LabelBucket bucket = getOrCreateBucket(layers);
			Label label = (Label) element;
			String labelText = null;
			if (geom.kind == Geom.Kind.LINE) {
				// The label's fontName selects the tag that holds the text; an absent or empty tag
				// yields no label.
				labelText = geom.tags.get(label.fontName);
				if (labelText == null || labelText.length() == 0)
					return false;

				int sum = 0;
				for (int l = 0, length = geom.lengths.length; l < length; ++l) {
					short len = geom.lengths[l];
					// Each part needs at least four floats, which is two points. A short part
					// stops all later parts as well, but labels from earlier parts stay in the
					// bucket.
					if (len < 4) // more than 1 point
						return false;

					LineLabelPlacer.placeLabels(null, geom.coords, labelText, label, sum, len, bucket);
					sum += len;
				}
				return false;

			} else if (geom.kind == Geom.Kind.POLY) {

				labelText = geom.tags.get(label.fontName);
				if (labelText == null || labelText.length() == 0)
					return false;
				// average of the points of the first ring
				short len = geom.lengths[0];
				float x = 0, y = 0;
				for (int i = 0; i < len; ) {
					x += geom.coords[i++];
					y += geom.coords[i++];
				}

				len /= 2;
				bucket.labels.add(LabelItem.POOL.obtain()
						                .set(x / len, y / len, labelText, label));
			} else if (geom.kind == Geom.Kind.POINT) {

				labelText = geom.tags.get(label.fontName);
				if (labelText == null || labelText.length() == 0)
					return false;

				int m = geom.size();
				for (int i = 0; i < m; i++) {
					Point2 p = geom.pointAt(i);
					bucket.labels.add(LabelItem.POOL.obtain()
							                .set(p.x, p.y, labelText, label));
				}
			}
		} else if (geom.kind == Geom.Kind.POINT && element instanceof Picture2) {
			Picture2 symbol = (Picture2) element;
			if (symbol.image == null)
				return false;

			LabelBucket bucket = getOrCreateBucket(layers);

			int m = geom.size();
			for (int i = 0; i < m; i++) {
				Point2 p = geom.pointAt(i);
				Sprite sprite = Sprite.POOL.obtain();
				sprite.set(p.x, p.y, symbol.image, true);
				bucket.sprites.add(sprite);
			}
		}

		return false;
	}

}
