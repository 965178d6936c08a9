package com.galvivo.iapv4.repayment.ui.model

/** Whether a refunded purchase still has to be paid back. */
enum class RepaymentState { Require, Complete }

/** A refunded purchase that the player has to pay back, in the market it was bought in. */
data class RepaymentItem(
    var state: RepaymentState,
    val marketId: Int,
    val marketName: String,
    val refundIndex: Int = -1,
    val marketPid: String = ""
)
