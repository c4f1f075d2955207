/*
 * Serves points fetched as DTOs from a server JSON API, either by free-text search or by box,
 * cluster level and categories. Box queries first try the single remembered last search; a new
 * server query replaces that cache. provideCached builds a selection from the cache alone, with no
 * server query.
 */
package app.poi4;

import app.core.CollectionUtils;
import app.core.ObjectList;
import app.core.ValueSupplier;
import app.geo2.BoundingBox;
import app.geo2.Coordinate;
import app.io.ServerUrls;
import app.maps.JsonClient;
import app.poi.MapObject;
import app.poi.PoiFactory;
import app.poi.PoiSelection;

import shared.onyx.web.dto.PoiDto;
import shared.onyx.web.dto.PoiSearchDto;

import waypoint.ListState;

/**
 * Provider that queries pois from the server.
 */
public class OnlinePoiSource extends AreaSource {

	/**
	 * The URL is built by the supplier from the current server settings rather than fixed when the
	 * client is created.
	 */
	private JsonClient<PoiDto> poiStore = new JsonClient<>(new ValueSupplier<String>() {
		@Override
		public String getValue() {
			return ServerUrls.getInstance().buildUrl(ServerUrls.poiApi);
		}
	}, PoiDto.class);

	private ObjectList<PoiDto> cachedPois;
	private PoiSearchDto lastSearch;

	public OnlinePoiSource() {
		super("Online");
	}

	private ObjectList<MapObject> toItems(ObjectList<PoiDto> serverResult) {
		ObjectList<MapObject> mapObjects = new ObjectList<>();
		for (PoiDto poiDto : serverResult) {
			MapObject mapObject = PoiFactory.createPoi(poiDto);
			mapObjects.append(mapObject);
		}
		return mapObjects;
	}

	private ObjectList<PoiDto> filterByCategory(ObjectList<PoiDto> pois, int[] categories) {
		ObjectList<PoiDto> filtered = new ObjectList<PoiDto>();
		if(pois!=null) {
			for (PoiDto poi : pois) {
				if(CollectionUtils.contains(categories, poi.getCategory())) {
					filtered.append(poi);
				}
			}
		}
		return filtered;
	}

	/**
	 * The cache applies when the box is close enough, the cluster level matches and the requested
	 * categories all appear in the last search. Equal category counts reuse the list as is; fewer
	 * categories are filtered.
	 */
	private ObjectList<PoiDto> findCachedResult(PoiSearchDto poiSearch) {
		if(lastSearch==null || cachedPois==null)
			return null;

		final double threshold = 0.2;
		if(!sameArea(poiSearch.getBoundingBox(), lastSearch.getBoundingBox(), threshold))
			return null;

		if(poiSearch.getClusterlevel()!=lastSearch.getClusterlevel()) return null;
		if(!CollectionUtils.containsAll(lastSearch.getCategories(), poiSearch.getCategories())) return null;

		// filter cached results by category
		if(poiSearch.getCategories().length==lastSearch.getCategories().length)
			return cachedPois;
		else
			return filterByCategory(cachedPois, poiSearch.getCategories());
	}




	private boolean sameArea(BoundingBox bbox1, BoundingBox bbox2, double threshold) {
		return withinTolerance(bbox1.getMinY(), bbox1.getMaxY(), bbox2.getMinY(), bbox2.getMaxY(), threshold)
				&& withinTolerance(bbox1.getMinX(), bbox1.getMaxX(), bbox2.getMinX(), bbox2.getMaxX(), threshold);
	}

	/**
	 * Both edge offsets must stay under the threshold times the smaller span. Example: 10..11
	 * against 10.1..11.1 gives 0.1/1 = 0.1 < 0.2, a match; a zero-width span yields infinite or
	 * NaN ratios, which never match.
	 */
	private boolean withinTolerance(double min1, double max1, double min2, double max2, double threshold) {
		double s1 = Math.abs(max1 - min1);
		double s2 = Math.abs(max2 - min2);
		double evidenceLength = Math.min(s1, s2);
		double diffLowerLimit = Math.abs(min1 - min2)/evidenceLength;
		double diffUpperLimit = Math.abs(max1 - max2)/evidenceLength;
		return (diffLowerLimit<threshold && diffUpperLimit<threshold);
	}


	@Override
	public ListState load(String searchTerm) throws Exception {
		PoiSearchDto search = new PoiSearchDto(searchTerm.toLowerCase());
		ObjectList<PoiDto> pois = poiStore.queryList(search);
		ObjectList<MapObject> result = toItems(pois);
		return new StoredPoiSource.PoiCursor(result);
	}

	@Override
	public void load(BoundingBox bbox, ObjectList<Integer> categories, int clusterLevel, PoiSelection selection) throws Exception {
		PoiSearchDto poiSearch = new PoiSearchDto(clusterLevel, bbox, categories);
		ObjectList<PoiDto> pois = findCachedResult(poiSearch); // search cache
		if(pois == null) {
			pois = poiStore.queryList(poiSearch); // actual search
			lastSearch = poiSearch;
			cachedPois = pois;
		}

		// feed the layer
		if(selection!=null) {
			// Cached results may cover a shifted, larger area, so each point is checked against
			// the requested box on cache hits too.
			for (PoiDto poiDto : pois) {
				Coordinate coord = new Coordinate(poiDto.getLatitude(), poiDto.getLongitue(), 0);
				if (bbox.containsPoint(coord)) {
					selection.add(PoiFactory.createPoi(poiDto));
				}
			}
		}
	}

	/**
	 * computeBox also resets center, margin and scale here. Without an application or track view
	 * the box is null and every cached point of a listed category is added.
	 */
	public void provideCached(PoiSelection selection, ObjectList<Integer> list, Coordinate coord) {
		int[] categories = CollectionUtils.toIntArray(list);
		ObjectList<PoiDto> pois = cachedPois; // search cache
		BoundingBox bbox = computeBox(coord);
		if(pois != null) {
			for (PoiDto poiDto : pois) {
				if(CollectionUtils.contains(categories, poiDto.getCategory())) {
					if(bbox==null || bbox.containsCoords(poiDto.getLongitue(),poiDto.getLatitude())) {
						selection.add(PoiFactory.createPoi(poiDto));
					}
				}
			}
		}
	}


}
