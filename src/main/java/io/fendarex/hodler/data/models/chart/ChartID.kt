package io.fendarex.hodler.data.models.chart

data class ChartID(var cmcCoinId: Long,
                   var fromSymbol: String,
                   var toSymbol: String,
                   var range: String) {
    /**
     * Equal ChartIDs give the same id, matching Chart.id set from hashCode.
     */
    val id: String get() = hashCode().toString()
}
