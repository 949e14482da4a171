package com.beldevo.tyco.data.request

/**
 * JSON body of the panel cloud call that takes it (see PanelApi).
 */
class PanelLoginRequest
