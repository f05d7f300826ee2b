package com.telverix.hydra.inbox.core.model

/*
    This represents the action attached with the notification
    click of which will either open in a webpage or in a deep link
*/
data class Action(val actionText: String?, val type: CTATYPE, val action: String?)
