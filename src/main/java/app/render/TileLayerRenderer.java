/*
 * Renders data handed over through a shared ProfileSettings.Queue. update takes the next
 * ElevationSeries, loads it into the layer and marks the layer dirty, and draw uploads a dirty
 * buffer and steps through the render items. Both methods are synchronized on the renderer, so a
 * draw never sees a half-replaced layer.
 */
package app.render;

import app.buckets.RenderHelpers;
import app.buckets.RenderItem;
import app.layers.TileLayer;
import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * Renders the data taken from the queue.
 * <p>
 * draw and update are synchronized with each other.
 */
class TileLayerRenderer extends TileLayer {
	final static Logger LOG = LoggerFactory.getLogger(TileLayerRenderer.class);
	private final ProfileSettings.Queue queue;

	long lastUpdate = 0;

	public TileLayerRenderer(ProfileSettings.Queue queue) {
		this.queue = queue;
	}

	@Override
	public synchronized void draw(org.oscim.renderer.GLViewport v) {
		org.oscim.renderer.GLState.test(false, false);
		// A dirty layer uploads its buffer; otherwise the array buffer binding is reset.
		if (layer.dirty) {
			layer.buffer.flush();
		} else {
			// 34962 = GL_ARRAY_BUFFER
			org.oscim.backend.GLAdapter.gl.bindBuffer(34962, 0);
		}

		// Ratio of the view scale to the scale the data was built at; for example, it is 2.0 when
		// the view scale is twice the data's.
		float div = (float) (v.pos.scale / position.scale);

		drawSurface(v, false);

		for (RenderItem item = layer.first(); item != null;
		     item = RenderHelpers.Steps.advance(layer, item, v, div))
			;
	}

	@Override
	public synchronized void update(org.oscim.renderer.GLViewport obj) {
		ElevationSeries es;
		synchronized (queue) {
			// If poll yields nothing while the queue still reports entries, it waits through
			// await(50) and then returns without touching the layer. The layer is cleared under
			// the queue lock only when new data arrived.
			es = queue.poll();
			if (es == null) {
				if (!queue.isEmpty())
					queue.await(50);

				return;
			}
			layer.clear();
		}

		layer.setData(es.data);
		position = es.position;
		markDirty();
	}

}
