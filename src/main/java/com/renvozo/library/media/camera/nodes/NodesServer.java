/*
 * Keeps every node a hub registers in one list in joining order and, as each joins, binds it to
 * this server and files it into every typed list whose interface it implements, so one node can
 * sit in several lists. Group observers are expanded recursively: each fills a fresh list with its
 * children, and each child goes through the same add path after the group. Provider lists are not
 * stored but rebuilt by scanning all nodes on each call. The getters hand out the live internal
 * lists, not copies.
 */
package com.renvozo.library.media.camera.nodes;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.nodes.observer.NodesCameraLayoutObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesFrequentlyObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesGroupObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.util.NodesCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The registry of a hub's nodes. A node that joins is bound to the server and sorted into the
 * lists its types ask for; a group node brings its own nodes along.
 */
public class NodesServer {

    /**
     * Typed views of the observers that the UI lifecycle dispatch reads on every callback.
     */
    public static final class ObserverGroup {
        /**
         * Filled only by addNodes, in joining order; nothing in this class ever removes from these
         * lists.
         */
        public final List<NodesCameraLayoutObserver> cameraLayoutObservers = new ArrayList<>();
        public final List<NodesUiStatusObserver> uiStatusObservers = new ArrayList<>();
    }

    /**
     * Fixed at construction and only read back through the getters.
     */
    private final int instanceId;
    private final String tag;
    /**
     * Master list and duplicate guard; contains uses equals, so two nodes equal by equals count as
     * one.
     */
    private final ArrayList<Nodes> allNodes = new ArrayList<>();
    /**
     * Each typed list below is a subsequence of allNodes in the same order.
     */
    private final ArrayList<NodesObserver> observers = new ArrayList<>();
    private final ArrayList<NodesFrequentlyObserver> frequentlyObservers = new ArrayList<>();
    private final ArrayList<NodesReceiver> receivers = new ArrayList<>();
    private final ObserverGroup observerGroup = new ObserverGroup();

    /**
     * Protected so instances come from Builder or a subclass.
     */
    protected NodesServer(int instanceId, String tag) {
        this.instanceId = instanceId;
        this.tag = tag;
    }

    public static class Builder {
        public NodesServer build(int instanceId, String tag) {
            return new NodesServer(instanceId, tag);
        }
    }

    public int getInstanceId() {
        return instanceId;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Adds a node once; a group node adds the nodes it lists after itself.
     */
    public boolean addNodes(Nodes nodes) {
        // Null and already-present nodes return false without being bound again. Because the node
        // is put in allNodes before its children are added, a group that lists itself or forms a
        // cycle stops here instead of recursing forever.
        if (nodes == null || allNodes.contains(nodes)) {
            return false;
        }
        allNodes.add(nodes);
        // Binding happens before the node is sorted into typed lists and before any of its
        // children join.
        nodes.bindServer(this);
        if (nodes instanceof NodesObserver) {
            observers.add((NodesObserver) nodes);
        }
        if (nodes instanceof NodesFrequentlyObserver) {
            frequentlyObservers.add((NodesFrequentlyObserver) nodes);
        }
        if (nodes instanceof NodesReceiver) {
            receivers.add((NodesReceiver) nodes);
        }
        if (nodes instanceof NodesCameraLayoutObserver) {
            observerGroup.cameraLayoutObservers.add((NodesCameraLayoutObserver) nodes);
        }
        if (nodes instanceof NodesUiStatusObserver) {
            observerGroup.uiStatusObservers.add((NodesUiStatusObserver) nodes);
        }
        // A group G listing children A and B leaves allNodes as G, A, B; a child already present
        // is skipped while the rest still join, and the inner return values are ignored.
        if (nodes instanceof NodesGroupObserver) {
            List<Nodes> children = new ArrayList<>();
            ((NodesGroupObserver) nodes).addNodes(children);
            for (int i = 0; i < children.size(); i++) {
                addNodes(children.get(i));
            }
        }
        return true;
    }

    public ArrayList<Nodes> getAllNodes() {
        return allNodes;
    }

    public ArrayList<NodesObserver> getNodesObservers() {
        return observers;
    }

    public ArrayList<NodesFrequentlyObserver> getNodesFrequentlyObservers() {
        return frequentlyObservers;
    }

    /** The providers among the nodes, in joining order. */
    public ArrayList<NodesNormalProvider> getNodesProviders() {
        // Built fresh on each call; for nodes X (provider), Y, Z (provider) it returns X, Z.
        ArrayList<NodesNormalProvider> providers = new ArrayList<>();
        for (int i = 0; i < allNodes.size(); i++) {
            if (allNodes.get(i) instanceof NodesNormalProvider) {
                providers.add((NodesNormalProvider) allNodes.get(i));
            }
        }
        return providers;
    }

    /** The texture providers among the nodes, in joining order. */
    public ArrayList<NodesTextureProvider> getTextureProviders() {
        ArrayList<NodesTextureProvider> providers = new ArrayList<>();
        for (int i = 0; i < allNodes.size(); i++) {
            if (allNodes.get(i) instanceof NodesTextureProvider) {
                providers.add((NodesTextureProvider) allNodes.get(i));
            }
        }
        return providers;
    }

    public ArrayList<NodesReceiver> getNodesReceivers() {
        return receivers;
    }

    public ObserverGroup getObserverGroup() {
        return observerGroup;
    }

    /**
     * Hands each node of the given type, in joining order, to the action.
     */
    public <T> void iterateNodes(@NonNull Class<T> type, @NonNull NodesCacheUtil.ArrayActionIterator<T> action) {
        // The size is reread on every pass, so nodes the action appends through addNodes are
        // visited in the same walk.
        for (int i = 0; i < allNodes.size(); i++) {
            Nodes nodes = allNodes.get(i);
            if (type.isInstance(nodes)) {
                action.onAction(type.cast(nodes));
            }
        }
    }
}
