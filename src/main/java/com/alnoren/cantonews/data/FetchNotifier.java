/*
 * Empty marker type taken by startFetching; it declares no methods.
 */
package com.alnoren.cantonews.data;

public interface FetchNotifier {

}
