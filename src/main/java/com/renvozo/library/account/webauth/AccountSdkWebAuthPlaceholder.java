/*
 * Declares an empty final class in the webauth package with no members or behavior.
 */
package com.renvozo.library.account.webauth;

public final class AccountSdkWebAuthPlaceholder {
}
