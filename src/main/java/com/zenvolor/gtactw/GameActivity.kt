package com.zenvolor.gtactw

import com.zenvolor.oswrapper.GameActivityBase

/**
 * GameActivity class
 */
class GameActivity : GameActivityBase(){
    /**
     * overrides onActivityReady callback from GameActivityBase
     * shows the localised legal splash screen on the first init
     *
     * @param firstInit true on the first init of the activity
     */
    override
    fun onActivityReady(firstInit: Boolean){

        if(firstInit){
            val splashFilename = when(services.getDeviceLocale()) {
                1 -> {
                    "LegalScreens_FRE.png"
                }
                2 -> {
                    "LegalScreens_GER.png"
                }
                3 -> {
                    "LegalScreens_ITA.png"
                }
                4 -> {
                    "LegalScreens_SPA.png"
                }
                5 -> {
                    "LegalScreens_JPN.png"
                }
                else -> {
                    "LegalScreens_ENG.png"
                }
            }
            view.displaySplashScreen(splashFilename, 5000L)
        }
    }
}
