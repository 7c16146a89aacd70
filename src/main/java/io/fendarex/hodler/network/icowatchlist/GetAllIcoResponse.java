/*
 * Gson model for an ICO listing: a top-level "ico" object holding three lists of IcoItem, split
 * into finished, live and upcoming projects. The live list is exposed in Java as ongoing.
 */
package io.fendarex.hodler.network.icowatchlist;

import com.google.gson.annotations.SerializedName;

import io.fendarex.hodler.data.models.ico.IcoItem;

import java.util.List;

public final class GetAllIcoResponse {
    @SerializedName(value = "ico")
    private GetAllIcoResponse.Ico ico;

    public final GetAllIcoResponse.Ico getIco() {
        return this.ico;
    }

    public final void setIco(GetAllIcoResponse.Ico ico) {
        this.ico = ico;
    }

    public final class Ico {
        @SerializedName(value = "finished")
        private List<? extends IcoItem> finished;
        /**
         * The JSON key is live while the Java name is ongoing; renaming the key in the annotation
         * without matching the response leaves this list null.
         */
        @SerializedName(value = "live")
        private List<? extends IcoItem> ongoing;
        @SerializedName(value = "upcoming")
        private List<? extends IcoItem> upcoming;

        /**
         * The cast only changes the static type; the stored list is returned as is and is null
         * when the key was absent from the response.
         */
        public final List<IcoItem> getFinished() {
            return (List<IcoItem>) this.finished;
        }

        public final void setFinished(List<? extends IcoItem> finished) {
            this.finished = finished;
        }

        public final List<IcoItem> getOngoing() {
            return (List<IcoItem>) this.ongoing;
        }

        public final void setOngoing(List<? extends IcoItem> ongoing) {
            this.ongoing = ongoing;
        }

        public final List<IcoItem> getUpcoming() {
            return (List<IcoItem>) this.upcoming;
        }

        public final void setUpcoming(List<? extends IcoItem> upcoming) {
            this.upcoming = upcoming;
        }
    }
}
