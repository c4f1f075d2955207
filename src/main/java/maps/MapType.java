/*
 * Categories for MapCollection, where AllMaps entries appear in every filtered list.
 */
package maps;

public enum MapType
{
    AllMaps, OfflineMaps, NetMaps, GarlenixNetMaps;
}
