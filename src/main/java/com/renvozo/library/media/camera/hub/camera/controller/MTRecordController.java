package com.renvozo.library.media.camera.hub.camera.controller;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.renderarch.arch.source.BaseController;

import java.util.List;

/**
 * The hub's recording controller: it hands the hub the nodes that record (video recorder, audio
 * processor).
 */
public interface MTRecordController extends BaseController {

    void collectNodes(@NonNull List<Nodes> nodesList);
}
