// Stands in for the Mapbox Maps SDK's style pack load progress.
package com.mapbox.maps

class StylePackLoadProgress
