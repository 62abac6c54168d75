/*
 * Assembles the video mock: it builds a texture processor on the factory's primary engine, a
 * source manager around it and a controller around the manager, then registers both nodes with the
 * factory's nodes server and publishes the controller under MTVideoMockController.
 */
package com.renvozo.library.media.camera.video.mock;

import androidx.annotation.RequiresApi;

import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.source.mock.AbsBaseSourceMock;

@RequiresApi
public final class VideoMockSource extends AbsBaseSourceMock {
  public VideoMockSource(final MTSourceVideoMockFactory factory) {
    super();

    final VideoMockInputTextureProcessor vt = new VideoMockInputTextureProcessor(factory.getEngineProxy().getPrimaryEngine());
    final VideoSourceManager manager = new VideoSourceManager(vt);
    final VideoMockController controller = new VideoMockController(manager);

    factory.getNodesServer().addNodes(manager);
    factory.getNodesServer().addNodes(vt);
    factory.getControllers().put(MTVideoMockController.class, controller);
  }
}
