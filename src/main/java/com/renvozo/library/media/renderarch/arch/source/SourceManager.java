package com.renvozo.library.media.renderarch.arch.source;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesInputSourceObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesGroupObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The hub's sources: one factory a kind, in the order they were added. The source of the chosen
 * kind (the first factory's when none is chosen) is made at once and bound to the pipeline; other
 * kinds are made when switched to and kept. The input-source observers (the pipeline) hear of the
 * first source with all sources made so far, and of each switch.
 */
public class SourceManager implements NodesGroupObserver {
    private final MTEngine engine;
    private final ProcessPipeline pipeline;
    private final List<AbsSourceFactory<?>> factories;
    private final Map<String, AbsBaseSource> sources = new LinkedHashMap<>();
    private AbsBaseSource currentSource;
    private NodesServer nodesServer;

    protected SourceManager(Builder builder) {
        this.engine = builder.engine;
        this.pipeline = builder.pipeline;
        this.factories = builder.factories;
        AbsSourceFactory<?> factory = findFactory(builder.sourceType);
        if (factory == null && !factories.isEmpty()) {
            factory = factories.get(0);
        }
        if (factory != null) {
            currentSource = makeSource(factory);
        }
    }

    private AbsSourceFactory<?> findFactory(String sourceName) {
        if (sourceName == null) {
            return null;
        }
        for (AbsSourceFactory<?> factory : factories) {
            if (sourceName.equals(factory.getSourceName())) {
                return factory;
            }
        }
        return null;
    }

    private AbsBaseSource makeSource(AbsSourceFactory<?> factory) {
        AbsBaseSource source = factory.createSource();
        sources.put(factory.getSourceName(), source);
        if (pipeline != null) {
            source.bindPipeline(pipeline);
        }
        return source;
    }

    public AbsBaseSource getCurrentSource() {
        return currentSource;
    }

    public MTEngine getEngine() {
        return engine;
    }

    /** Switches to the source of that kind (made now if it was not yet); false when there is no such kind. */
    public boolean switchSource(String sourceName) {
        AbsBaseSource source = sources.get(sourceName);
        if (source == null) {
            AbsSourceFactory<?> factory = findFactory(sourceName);
            if (factory == null) {
                return false;
            }
            source = makeSource(factory);
        }
        if (source == currentSource) {
            return true;
        }
        currentSource = source;
        if (nodesServer != null) {
            for (NodesObserver observer : new ArrayList<>(nodesServer.getNodesObservers())) {
                if (observer instanceof NodesInputSourceObserver) {
                    ((NodesInputSourceObserver) observer).onInputSourceChanged(source);
                }
            }
        }
        return true;
    }

    /** The sources' own nodes join the server with the manager. */
    @Override
    public void addNodes(@NonNull List<Nodes> nodesList) {
        for (AbsBaseSource source : sources.values()) {
            if (source instanceof Nodes) {
                nodesList.add((Nodes) source);
            }
        }
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
        if (currentSource != null) {
            for (NodesObserver observer : new ArrayList<>(nodesServer.getNodesObservers())) {
                if (observer instanceof NodesInputSourceObserver) {
                    ((NodesInputSourceObserver) observer).onInputSourceCreated(currentSource, sources);
                }
            }
        }
    }

    public static class Builder {
        private MTEngine engine;
        private ProcessPipeline pipeline;
        private String sourceType;
        private final List<AbsSourceFactory<?>> factories = new ArrayList<>();

        public Builder setEngine(MTEngine engine) {
            this.engine = engine;
            return this;
        }

        public Builder setPipeline(ProcessPipeline pipeline) {
            this.pipeline = pipeline;
            return this;
        }

        /** The kind of source to start with (a factory's source name). */
        public Builder setSourceType(String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        /** A null factory (a kind the hub is not configured for) is skipped. */
        public Builder addSourceFactory(AbsSourceFactory<?> factory) {
            if (factory != null) {
                factories.add(factory);
            }
            return this;
        }

        public SourceManager build() {
            return new SourceManager(this);
        }
    }
}
