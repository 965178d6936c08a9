package com.galvivo.iapv4

/** The in-app purchase state. */
object IapV4Impl {
    /** The selected market's id; 0 before a market is selected. */
    @Volatile
    var selectedMarketId = 0
}
