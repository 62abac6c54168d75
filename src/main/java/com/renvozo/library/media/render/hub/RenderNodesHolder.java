package com.renvozo.library.media.render.hub;

/**
 * 相机输入源节点的标记接口，由输出接收器持有
 */
public interface RenderNodesHolder {
}
