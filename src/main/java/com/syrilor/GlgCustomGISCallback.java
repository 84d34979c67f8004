/*
 * Each of the three methods receives the GIS object, the map server URL, the data file and layer
 * settings of one request, and the client data registered with the callback.
 */
package com.syrilor;

/**
 * Replaces the built-in map server requests of every GIS object; a null return falls back to them.
 */
public interface GlgCustomGISCallback {
    /**
     * Receives the full view (pixel size, optional clip rectangle, center, extent, angle,
     * projection, stretch and fill colour) and returns the request URL to use.
     */
    String GetMapURL( GlgObject gis, int width, int height, boolean clipped,
		      int clip_min_x, int clip_max_x, int clip_min_y, int clip_max_y,
		      String map_server_url, String data_file, String layers,
		      double center_x, double center_y, double extent_x, double extent_y,
		      double angle, int projection, boolean stretch, int verbosity,
		      GlgPoint fill_color, Object client_data );

    /**
     * Receives a latitude/longitude point and a query string for one layer, and answers through a
     * GlgDouble.
     */
    GlgDouble GetMapData( GlgObject gis, String map_server_url, String data_file,
			  String layer, int verbosity, Object client_data,
			  double lat, double lon, String query );

    /**
     * Receives a pixel position, a resolution and the select_labels setting along with the view,
     * and returns a selection object.
     */
    GlgObject GetMapSelection( GlgObject gis, int width, int height,
			       String map_server_url, String data_file, String layer,
			       double center_x, double center_y, double extent_x, double extent_y,
			       double angle, int projection, boolean stretch, int verbosity,
			       Object client_data, int x, int y, int resolution, int select_labels );
}
