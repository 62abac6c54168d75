/*
 * Provides a second pool of 120 concrete subclasses with empty bodies, rooted in iI1i1l through
 * the abstract ServiceStub. Every instance takes all its behavior from ServiceStub and iI1i1l, and
 * only the runtime class differs. Unlike ReceiverStub, the outer class here is abstract, so only
 * the nested classes can be instantiated and the pool has exactly 120 creatable classes. There is
 * no state, no method and no required call order. The types are linked only by the chain StubPnn
 * to ServiceStub to iI1i1l and the no-argument constructor chain along it. This pool shares its
 * package, its numbering 0 to 119 and the Keep annotation on every class with ReceiverStub.
 */
package com.dralerio.droidplugin.stub;

import com.qihoo.SdkProtected.DroidPluginEngine.Keep;

import msdocker.iI1i1l;

/**
 * ServiceStub declares no constructor, so its implicit one calls the no-argument constructor of
 * iI1i1l. That constructor therefore has to exist and be accessible for any of the 120 nested
 * classes to compile. Being abstract lets ServiceStub itself be compiled while abstract methods
 * are still open, but each nested class inherits them unimplemented. Any field or method added
 * here reaches all 120 classes at once.
 */
@Keep
public abstract class ServiceStub extends iI1i1l {

    /**
     * The nested simple names repeat those in ReceiverStub, so code that uses both must qualify
     * them, as ServiceStub.StubP00 versus ReceiverStub.StubP00. Importing both simple names into
     * one file does not compile. The binary name here is
     * com.dralerio.droidplugin.stub.ServiceStub$StubP00. Each nested class is a concrete subclass of
     * an abstract class, so it compiles only while nothing in the chain above it leaves an
     * abstract method unimplemented. An abstract method added to ServiceStub or higher would have
     * to be implemented in all 120 classes.
     */
    @Keep
    public static class StubP00 extends ServiceStub {
    }

    /**
     * Every nested class is assignable to ServiceStub and to iI1i1l, so an instanceof test on
     * either type holds for all of them. Telling two instances apart needs their runtime classes.
     * A ServiceStub.StubP01 and a ReceiverStub.StubP01 are distinct classes with distinct binary
     * names, so a lookup or comparison has to name the outer class as well as the index.
     */
    @Keep
    public static class StubP01 extends ServiceStub {
    }

    @Keep
    public static class StubP02 extends ServiceStub {
    }

    @Keep
    public static class StubP03 extends ServiceStub {
    }

    @Keep
    public static class StubP04 extends ServiceStub {
    }

    @Keep
    public static class StubP05 extends ServiceStub {
    }

    @Keep
    public static class StubP06 extends ServiceStub {
    }

    @Keep
    public static class StubP07 extends ServiceStub {
    }

    @Keep
    public static class StubP08 extends ServiceStub {
    }

    @Keep
    public static class StubP09 extends ServiceStub {
    }

    @Keep
    public static class StubP10 extends ServiceStub {
    }

    @Keep
    public static class StubP11 extends ServiceStub {
    }

    @Keep
    public static class StubP12 extends ServiceStub {
    }

    @Keep
    public static class StubP13 extends ServiceStub {
    }

    @Keep
    public static class StubP14 extends ServiceStub {
    }

    @Keep
    public static class StubP15 extends ServiceStub {
    }

    @Keep
    public static class StubP16 extends ServiceStub {
    }

    @Keep
    public static class StubP17 extends ServiceStub {
    }

    @Keep
    public static class StubP18 extends ServiceStub {
    }

    @Keep
    public static class StubP19 extends ServiceStub {
    }

    @Keep
    public static class StubP20 extends ServiceStub {
    }

    @Keep
    public static class StubP21 extends ServiceStub {
    }

    @Keep
    public static class StubP22 extends ServiceStub {
    }

    @Keep
    public static class StubP23 extends ServiceStub {
    }

    @Keep
    public static class StubP24 extends ServiceStub {
    }

    @Keep
    public static class StubP25 extends ServiceStub {
    }

    @Keep
    public static class StubP26 extends ServiceStub {
    }

    @Keep
    public static class StubP27 extends ServiceStub {
    }

    @Keep
    public static class StubP28 extends ServiceStub {
    }

    @Keep
    public static class StubP29 extends ServiceStub {
    }

    @Keep
    public static class StubP30 extends ServiceStub {
    }

    @Keep
    public static class StubP31 extends ServiceStub {
    }

    @Keep
    public static class StubP32 extends ServiceStub {
    }

    @Keep
    public static class StubP33 extends ServiceStub {
    }

    @Keep
    public static class StubP34 extends ServiceStub {
    }

    @Keep
    public static class StubP35 extends ServiceStub {
    }

    @Keep
    public static class StubP36 extends ServiceStub {
    }

    @Keep
    public static class StubP37 extends ServiceStub {
    }

    @Keep
    public static class StubP38 extends ServiceStub {
    }

    @Keep
    public static class StubP39 extends ServiceStub {
    }

    @Keep
    public static class StubP40 extends ServiceStub {
    }

    @Keep
    public static class StubP41 extends ServiceStub {
    }

    @Keep
    public static class StubP42 extends ServiceStub {
    }

    @Keep
    public static class StubP43 extends ServiceStub {
    }

    @Keep
    public static class StubP44 extends ServiceStub {
    }

    @Keep
    public static class StubP45 extends ServiceStub {
    }

    @Keep
    public static class StubP46 extends ServiceStub {
    }

    @Keep
    public static class StubP47 extends ServiceStub {
    }

    @Keep
    public static class StubP48 extends ServiceStub {
    }

    @Keep
    public static class StubP49 extends ServiceStub {
    }

    @Keep
    public static class StubP50 extends ServiceStub {
    }

    @Keep
    public static class StubP51 extends ServiceStub {
    }

    @Keep
    public static class StubP52 extends ServiceStub {
    }

    @Keep
    public static class StubP53 extends ServiceStub {
    }

    @Keep
    public static class StubP54 extends ServiceStub {
    }

    @Keep
    public static class StubP55 extends ServiceStub {
    }

    @Keep
    public static class StubP56 extends ServiceStub {
    }

    @Keep
    public static class StubP57 extends ServiceStub {
    }

    @Keep
    public static class StubP58 extends ServiceStub {
    }

    @Keep
    public static class StubP59 extends ServiceStub {
    }

    @Keep
    public static class StubP60 extends ServiceStub {
    }

    @Keep
    public static class StubP61 extends ServiceStub {
    }

    @Keep
    public static class StubP62 extends ServiceStub {
    }

    @Keep
    public static class StubP63 extends ServiceStub {
    }

    @Keep
    public static class StubP64 extends ServiceStub {
    }

    @Keep
    public static class StubP65 extends ServiceStub {
    }

    @Keep
    public static class StubP66 extends ServiceStub {
    }

    @Keep
    public static class StubP67 extends ServiceStub {
    }

    @Keep
    public static class StubP68 extends ServiceStub {
    }

    @Keep
    public static class StubP69 extends ServiceStub {
    }

    @Keep
    public static class StubP70 extends ServiceStub {
    }

    @Keep
    public static class StubP71 extends ServiceStub {
    }

    @Keep
    public static class StubP72 extends ServiceStub {
    }

    @Keep
    public static class StubP73 extends ServiceStub {
    }

    @Keep
    public static class StubP74 extends ServiceStub {
    }

    @Keep
    public static class StubP75 extends ServiceStub {
    }

    @Keep
    public static class StubP76 extends ServiceStub {
    }

    @Keep
    public static class StubP77 extends ServiceStub {
    }

    @Keep
    public static class StubP78 extends ServiceStub {
    }

    @Keep
    public static class StubP79 extends ServiceStub {
    }

    @Keep
    public static class StubP80 extends ServiceStub {
    }

    @Keep
    public static class StubP81 extends ServiceStub {
    }

    @Keep
    public static class StubP82 extends ServiceStub {
    }

    @Keep
    public static class StubP83 extends ServiceStub {
    }

    @Keep
    public static class StubP84 extends ServiceStub {
    }

    @Keep
    public static class StubP85 extends ServiceStub {
    }

    @Keep
    public static class StubP86 extends ServiceStub {
    }

    @Keep
    public static class StubP87 extends ServiceStub {
    }

    @Keep
    public static class StubP88 extends ServiceStub {
    }

    @Keep
    public static class StubP89 extends ServiceStub {
    }

    @Keep
    public static class StubP90 extends ServiceStub {
    }

    @Keep
    public static class StubP91 extends ServiceStub {
    }

    @Keep
    public static class StubP92 extends ServiceStub {
    }

    @Keep
    public static class StubP93 extends ServiceStub {
    }

    @Keep
    public static class StubP94 extends ServiceStub {
    }

    @Keep
    public static class StubP95 extends ServiceStub {
    }

    @Keep
    public static class StubP96 extends ServiceStub {
    }

    @Keep
    public static class StubP97 extends ServiceStub {
    }

    @Keep
    public static class StubP98 extends ServiceStub {
    }

    @Keep
    public static class StubP99 extends ServiceStub {
    }

    /**
     * From here the number takes three digits with no extra padding, so index 100 maps to StubP100
     * and index 99 to StubP99. Only the indexes 0 to 9 carry a leading zero, as in StubP05. The
     * same mapping holds in ReceiverStub, so an index formatted once selects the class with that
     * number in either pool.
     */
    @Keep
    public static class StubP100 extends ServiceStub {
    }

    @Keep
    public static class StubP101 extends ServiceStub {
    }

    @Keep
    public static class StubP102 extends ServiceStub {
    }

    @Keep
    public static class StubP103 extends ServiceStub {
    }

    @Keep
    public static class StubP104 extends ServiceStub {
    }

    @Keep
    public static class StubP105 extends ServiceStub {
    }

    @Keep
    public static class StubP106 extends ServiceStub {
    }

    @Keep
    public static class StubP107 extends ServiceStub {
    }

    @Keep
    public static class StubP108 extends ServiceStub {
    }

    @Keep
    public static class StubP109 extends ServiceStub {
    }

    @Keep
    public static class StubP110 extends ServiceStub {
    }

    @Keep
    public static class StubP111 extends ServiceStub {
    }

    @Keep
    public static class StubP112 extends ServiceStub {
    }

    @Keep
    public static class StubP113 extends ServiceStub {
    }

    @Keep
    public static class StubP114 extends ServiceStub {
    }

    @Keep
    public static class StubP115 extends ServiceStub {
    }

    @Keep
    public static class StubP116 extends ServiceStub {
    }

    @Keep
    public static class StubP117 extends ServiceStub {
    }

    @Keep
    public static class StubP118 extends ServiceStub {
    }

    /**
     * StubP119 closes the pool, so each index from 0 through 119 has exactly one class, and any
     * index outside that range names none. The count matches ReceiverStub. A class added to one
     * pool and not the other would make its index valid in only one of the two files.
     */
    @Keep
    public static class StubP119 extends ServiceStub {
    }
}
