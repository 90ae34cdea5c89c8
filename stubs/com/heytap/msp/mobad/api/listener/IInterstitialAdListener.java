// Stand-in for the OPPO ad SDK (ad services are not rebuilt here).
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialAdListener extends IAdListener {
}
