package com.renvozo.webview.listener

/**
 * The host's A/B testing hooks for the pages; a host overrides what it offers.
 */
interface MTABTestingScriptListener
