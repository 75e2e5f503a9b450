/*
 * Plain holder of four string fields; reading any before assignment throws.
 */
package com.ralsator.thingzfirewall.model

class BlocklistModel {
    lateinit var mesg:String
    lateinit var srcIp:String
    lateinit var destIp:String
    lateinit var time:String
}
