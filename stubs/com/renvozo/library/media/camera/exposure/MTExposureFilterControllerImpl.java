// Stand-in for the exposure filter module (a filter of the outside render engine): it joins the
// hub as a node and keeps the controllers it is handed; no filter is drawn.
package com.renvozo.library.media.camera.exposure;

import com.renvozo.library.media.camera.component.BaseExposureFilterController;

public class MTExposureFilterControllerImpl extends BaseExposureFilterController {
}
