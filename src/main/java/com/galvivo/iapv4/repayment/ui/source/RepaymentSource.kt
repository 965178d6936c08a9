/*
 * Holds the full-refund data for one screen: the selected market, inquiry and guide text, the item
 * list, and a derived sortedList. sortedList is rebuilt by sortData only on construction, setTo
 * and mergeTo; assigning itemList directly does not rebuild it. State changes go through
 * changeItemState, which updates matching items in both lists by refundIndex. The count and
 * completion queries read only itemList.
 */
package com.galvivo.iapv4.repayment.ui.source

import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.iapv4.repayment.ui.model.RepaymentState

class RepaymentSource(
    var selectedMarketId            : Int = 0,                                       //유저가 선택한 마켓 아이디
    var inquiryUrl                  : String = "",                                   //전액환불 고객문의 Url
    var csCode                      : String = "",                                   //고객문의 코드
    var itemList                    : MutableList<RepaymentItem> = mutableListOf(),  //전액환불 아이템 리스트
    var guideTitle                  : String = "",                                   //전액환불 Guide 제목
    var guideContent                : String = ""                                    //전액환불 Guide 내용
) {
    /**
     * Holds the selected market's items first, then one Require placeholder per other market.
     */
    val sortedList      : MutableList<RepaymentItem> = mutableListOf()  //선택 마켓 우선으로 정렬된 리스트

    init {
        sortData()
    }

    /**
     * Copies every field, taking source's list by reference rather than copying it, then rebuilds
     * sortedList.
     */
    fun setTo(source: RepaymentSource){
        this.selectedMarketId = source.selectedMarketId
        this.inquiryUrl = source.inquiryUrl
        this.csCode = source.csCode
        this.itemList = source.itemList
        this.guideTitle = source.guideTitle
        this.guideContent = source.guideContent
        sortData()
    }

    /**
     * Keeps this object's non-blank values and fills blanks (or a market id of 0) from source. It
     * then appends to source's list any current item whose refundIndex is absent there, marks it
     * Complete, and adopts that list. For example, old indexes 1,2 merged with new 2,3 give 2,3,1,
     * with 1 marked Complete. source.itemList itself is mutated.
     */
    fun mergeTo(source: RepaymentSource) {
        if (this.selectedMarketId == 0) {
            this.selectedMarketId = source.selectedMarketId
        }

        if (this.inquiryUrl.isBlank()) {
            this.inquiryUrl = source.inquiryUrl
        }

        if (this.csCode.isBlank()) {
            this.csCode = source.csCode
        }

        if (this.guideTitle.isBlank()) {
            this.guideTitle = source.guideTitle
        }

        if (this.guideContent.isBlank()) {
            this.guideContent = source.guideContent
        }

        this.itemList.forEach {
            val foundItem = source.itemList.firstOrNull { i -> it.refundIndex == i.refundIndex }
            if (foundItem == null) {
                //새 데이터에 없는 기존 항목은 완료 상태로 추가합니다.
                it.state            = RepaymentState.Complete
                source.itemList.add(it)
            }
        }

        this.itemList = source.itemList
        sortData()
    }

    /**
     * Returns the first item in the selected market with this pid that is still Require, or null.
     */
    fun getRequireItem(pid: String): RepaymentItem? {
        itemList.forEach {
            if (this.selectedMarketId == it.marketId &&
                pid == it.marketPid &&
                it.state == RepaymentState.Require)
                return it
        }
        return null
    }

    /**
     * Matches by equals rather than refundIndex; null input returns null.
     */
    fun getItem(item: RepaymentItem?): RepaymentItem? {
        item?.run {
            itemList.forEach {
                if (item == it)
                    return it
            }
        }
        return null
    }

    /**
     * Placeholders in sortedList are separate objects from itemList, so both lists are searched.
     */
    fun changeItemState(item: RepaymentItem, changeState: RepaymentState) {
        itemList.firstOrNull { it.refundIndex == item.refundIndex }?.run {
            this.state = changeState
        }

        sortedList.firstOrNull { it.refundIndex == item.refundIndex }?.run {
            this.state = changeState
        }
    }

    private fun sortData() {
        sortedList.run {
            clear()

            //선택 마켓에 대한 전액환불 데이터를 먼저 넣습니다.
            addAll(itemList.filter {
                selectedMarketId == it.marketId
            })

            // Seeded with the selected market so that market gets no placeholder. For example,
            // items in markets 3,5,5,7 with 5 selected yield both market-5 items, then
            // placeholders for 3 and 7.
            var marketCheck: MutableSet<Int> = mutableSetOf()
            marketCheck.add(selectedMarketId)

            itemList.forEach { item ->
                if (!marketCheck.contains(item.marketId)) {
                    add(RepaymentItem(
                        state = RepaymentState.Require,
                        marketId = item.marketId,
                        marketName = item.marketName
                    ))
                    marketCheck.add(item.marketId)
                }
            }
        }
    }

    fun getFullCount(): Int {
        return itemList.size
    }

    fun getCompleteCount(): Int {
        return itemList.filter {
            it.state == RepaymentState.Complete
        }.count()
    }

    /**
     * Counts items in that market that are not yet Complete.
     */
    fun getRemainCount(marketId: Int): Int {
        return itemList.filter {
            it.state != RepaymentState.Complete &&
            it.marketId == marketId
        }.count()
    }

    /**
     * Returns true for an empty list.
     */
    fun isFullComplete(): Boolean {
        itemList.forEach {
            if (it.state != RepaymentState.Complete)
                return false
        }
        return true
    }

    fun getMarketCount(): Int {
        // Counts distinct marketIds, because the comparator treats items with equal marketId as
        // duplicates.
        return itemList.toSortedSet(compareBy<RepaymentItem> { it.marketId }).count()
    }
}
