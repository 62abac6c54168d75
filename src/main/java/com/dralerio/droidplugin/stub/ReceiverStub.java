/*
 * Provides a pool of 120 interchangeable concrete subclasses of I1IIli1, all with empty bodies.
 * Every instance therefore behaves exactly as I1IIli1 and ReceiverStub define it, and only the
 * runtime class differs. The file holds no fields, methods or shared state and needs no call
 * order. Its types are tied together only by the inheritance chain StubPnn to ReceiverStub to
 * I1IIli1 and by the no-argument constructor chain that runs along it. Every class here carries
 * the imported Keep annotation, the outer one included, and a class added to the pool without it
 * would differ from the rest in that respect.
 */
package com.dralerio.droidplugin.stub;

import com.qihoo.SdkProtected.DroidPluginEngine.Keep;

import msdocker.I1IIli1;

/**
 * ReceiverStub is itself public and concrete, so it can be instantiated directly as well. Together
 * with the 120 nested classes that makes 121 distinct classes, all assignable to ReceiverStub and
 * to I1IIli1. It declares no constructor, so its implicit one calls the no-argument constructor of
 * I1IIli1. If I1IIli1 lost an accessible no-argument constructor, this class and every nested one
 * would stop compiling together. Any field or method added here is inherited by all 120 nested
 * classes at once.
 */
@Keep
public class ReceiverStub extends I1IIli1 {

    /**
     * The 120 nested classes, StubP00 through StubP119, differ only in name, so each exists only
     * to give a distinct class identity. Each is public and static, with an implicit public
     * no-argument constructor that calls the superclass's no-argument constructor. That means it
     * can be created reflectively with no arguments and no enclosing instance. Its binary name
     * contains a dollar sign, for example com.dralerio.droidplugin.stub.ReceiverStub$StubP00, and
     * any lookup by string must use that form. Renaming or deleting one breaks such lookups only
     * at run time, because the compiler cannot see them.
     */
    @Keep
    public static class StubP00 extends ReceiverStub {
    }

    /**
     * The classes differ only in name, so an instanceof ReceiverStub or instanceof I1IIli1 test is
     * true for every one of them and cannot tell two apart. Code that must distinguish instances
     * has to compare their runtime classes, for example through getClass() or the class name.
     * Instance fields inherited from the superclass chain belong to each object, so two objects of
     * the same stub class share no instance state through this file.
     */
    @Keep
    public static class StubP01 extends ReceiverStub {
    }

    @Keep
    public static class StubP02 extends ReceiverStub {
    }

    @Keep
    public static class StubP03 extends ReceiverStub {
    }

    @Keep
    public static class StubP04 extends ReceiverStub {
    }

    @Keep
    public static class StubP05 extends ReceiverStub {
    }

    @Keep
    public static class StubP06 extends ReceiverStub {
    }

    @Keep
    public static class StubP07 extends ReceiverStub {
    }

    @Keep
    public static class StubP08 extends ReceiverStub {
    }

    @Keep
    public static class StubP09 extends ReceiverStub {
    }

    @Keep
    public static class StubP10 extends ReceiverStub {
    }

    @Keep
    public static class StubP11 extends ReceiverStub {
    }

    @Keep
    public static class StubP12 extends ReceiverStub {
    }

    @Keep
    public static class StubP13 extends ReceiverStub {
    }

    @Keep
    public static class StubP14 extends ReceiverStub {
    }

    @Keep
    public static class StubP15 extends ReceiverStub {
    }

    @Keep
    public static class StubP16 extends ReceiverStub {
    }

    @Keep
    public static class StubP17 extends ReceiverStub {
    }

    @Keep
    public static class StubP18 extends ReceiverStub {
    }

    @Keep
    public static class StubP19 extends ReceiverStub {
    }

    @Keep
    public static class StubP20 extends ReceiverStub {
    }

    @Keep
    public static class StubP21 extends ReceiverStub {
    }

    @Keep
    public static class StubP22 extends ReceiverStub {
    }

    @Keep
    public static class StubP23 extends ReceiverStub {
    }

    @Keep
    public static class StubP24 extends ReceiverStub {
    }

    @Keep
    public static class StubP25 extends ReceiverStub {
    }

    @Keep
    public static class StubP26 extends ReceiverStub {
    }

    @Keep
    public static class StubP27 extends ReceiverStub {
    }

    @Keep
    public static class StubP28 extends ReceiverStub {
    }

    @Keep
    public static class StubP29 extends ReceiverStub {
    }

    @Keep
    public static class StubP30 extends ReceiverStub {
    }

    @Keep
    public static class StubP31 extends ReceiverStub {
    }

    @Keep
    public static class StubP32 extends ReceiverStub {
    }

    @Keep
    public static class StubP33 extends ReceiverStub {
    }

    @Keep
    public static class StubP34 extends ReceiverStub {
    }

    @Keep
    public static class StubP35 extends ReceiverStub {
    }

    @Keep
    public static class StubP36 extends ReceiverStub {
    }

    @Keep
    public static class StubP37 extends ReceiverStub {
    }

    @Keep
    public static class StubP38 extends ReceiverStub {
    }

    @Keep
    public static class StubP39 extends ReceiverStub {
    }

    @Keep
    public static class StubP40 extends ReceiverStub {
    }

    @Keep
    public static class StubP41 extends ReceiverStub {
    }

    @Keep
    public static class StubP42 extends ReceiverStub {
    }

    @Keep
    public static class StubP43 extends ReceiverStub {
    }

    @Keep
    public static class StubP44 extends ReceiverStub {
    }

    @Keep
    public static class StubP45 extends ReceiverStub {
    }

    @Keep
    public static class StubP46 extends ReceiverStub {
    }

    @Keep
    public static class StubP47 extends ReceiverStub {
    }

    @Keep
    public static class StubP48 extends ReceiverStub {
    }

    @Keep
    public static class StubP49 extends ReceiverStub {
    }

    @Keep
    public static class StubP50 extends ReceiverStub {
    }

    @Keep
    public static class StubP51 extends ReceiverStub {
    }

    @Keep
    public static class StubP52 extends ReceiverStub {
    }

    @Keep
    public static class StubP53 extends ReceiverStub {
    }

    @Keep
    public static class StubP54 extends ReceiverStub {
    }

    @Keep
    public static class StubP55 extends ReceiverStub {
    }

    @Keep
    public static class StubP56 extends ReceiverStub {
    }

    @Keep
    public static class StubP57 extends ReceiverStub {
    }

    @Keep
    public static class StubP58 extends ReceiverStub {
    }

    @Keep
    public static class StubP59 extends ReceiverStub {
    }

    @Keep
    public static class StubP60 extends ReceiverStub {
    }

    @Keep
    public static class StubP61 extends ReceiverStub {
    }

    @Keep
    public static class StubP62 extends ReceiverStub {
    }

    @Keep
    public static class StubP63 extends ReceiverStub {
    }

    @Keep
    public static class StubP64 extends ReceiverStub {
    }

    @Keep
    public static class StubP65 extends ReceiverStub {
    }

    @Keep
    public static class StubP66 extends ReceiverStub {
    }

    @Keep
    public static class StubP67 extends ReceiverStub {
    }

    @Keep
    public static class StubP68 extends ReceiverStub {
    }

    @Keep
    public static class StubP69 extends ReceiverStub {
    }

    @Keep
    public static class StubP70 extends ReceiverStub {
    }

    @Keep
    public static class StubP71 extends ReceiverStub {
    }

    @Keep
    public static class StubP72 extends ReceiverStub {
    }

    @Keep
    public static class StubP73 extends ReceiverStub {
    }

    @Keep
    public static class StubP74 extends ReceiverStub {
    }

    @Keep
    public static class StubP75 extends ReceiverStub {
    }

    @Keep
    public static class StubP76 extends ReceiverStub {
    }

    @Keep
    public static class StubP77 extends ReceiverStub {
    }

    @Keep
    public static class StubP78 extends ReceiverStub {
    }

    @Keep
    public static class StubP79 extends ReceiverStub {
    }

    @Keep
    public static class StubP80 extends ReceiverStub {
    }

    @Keep
    public static class StubP81 extends ReceiverStub {
    }

    @Keep
    public static class StubP82 extends ReceiverStub {
    }

    @Keep
    public static class StubP83 extends ReceiverStub {
    }

    @Keep
    public static class StubP84 extends ReceiverStub {
    }

    @Keep
    public static class StubP85 extends ReceiverStub {
    }

    @Keep
    public static class StubP86 extends ReceiverStub {
    }

    @Keep
    public static class StubP87 extends ReceiverStub {
    }

    @Keep
    public static class StubP88 extends ReceiverStub {
    }

    @Keep
    public static class StubP89 extends ReceiverStub {
    }

    @Keep
    public static class StubP90 extends ReceiverStub {
    }

    @Keep
    public static class StubP91 extends ReceiverStub {
    }

    @Keep
    public static class StubP92 extends ReceiverStub {
    }

    @Keep
    public static class StubP93 extends ReceiverStub {
    }

    @Keep
    public static class StubP94 extends ReceiverStub {
    }

    @Keep
    public static class StubP95 extends ReceiverStub {
    }

    @Keep
    public static class StubP96 extends ReceiverStub {
    }

    @Keep
    public static class StubP97 extends ReceiverStub {
    }

    @Keep
    public static class StubP98 extends ReceiverStub {
    }

    @Keep
    public static class StubP99 extends ReceiverStub {
    }

    /**
     * Names switch here from two digits to three, so StubP99 is followed by StubP100, not
     * StubP0100. A name built from an index matches only if the index is padded to at least two
     * digits. For example, 7 gives StubP07, 42 gives StubP42 and 105 gives StubP105. An unpadded 7
     * gives StubP7, which names no class in this file.
     */
    @Keep
    public static class StubP100 extends ReceiverStub {
    }

    @Keep
    public static class StubP101 extends ReceiverStub {
    }

    @Keep
    public static class StubP102 extends ReceiverStub {
    }

    @Keep
    public static class StubP103 extends ReceiverStub {
    }

    @Keep
    public static class StubP104 extends ReceiverStub {
    }

    @Keep
    public static class StubP105 extends ReceiverStub {
    }

    @Keep
    public static class StubP106 extends ReceiverStub {
    }

    @Keep
    public static class StubP107 extends ReceiverStub {
    }

    @Keep
    public static class StubP108 extends ReceiverStub {
    }

    @Keep
    public static class StubP109 extends ReceiverStub {
    }

    @Keep
    public static class StubP110 extends ReceiverStub {
    }

    @Keep
    public static class StubP111 extends ReceiverStub {
    }

    @Keep
    public static class StubP112 extends ReceiverStub {
    }

    @Keep
    public static class StubP113 extends ReceiverStub {
    }

    @Keep
    public static class StubP114 extends ReceiverStub {
    }

    @Keep
    public static class StubP115 extends ReceiverStub {
    }

    @Keep
    public static class StubP116 extends ReceiverStub {
    }

    @Keep
    public static class StubP117 extends ReceiverStub {
    }

    @Keep
    public static class StubP118 extends ReceiverStub {
    }

    /**
     * StubP119 closes the pool, so the valid indexes run from 0 to 119 inclusive, and each one has
     * exactly one class. A negative index, or one of 120 or more, names no class here. Extending
     * the pool means continuing this numbering without gaps, since a skipped number would leave an
     * index with no class behind it.
     */
    @Keep
    public static class StubP119 extends ReceiverStub {
    }
}
