// Stand-in for the app's backend (not part of the app): store items, purchases, VIP, the volt ledger and
// notifications.
package backend;

import static backend.BackendServer.GSON;
import static backend.BackendServer.env;

import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ShopApi {

    private final Store store;

    ShopApi(BackendServer s) {
        store = s.store;
        s.route("GET", "/item/lists", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : store.ref("items")) {
                JsonObject i = e.getAsJsonObject();
                if ("Y".equals(i.get("useYn").getAsString()) && "N".equals(i.get("delYn").getAsString())) {
                    rows.add(i.deepCopy());
                }
            }
            return rows;
        });
        s.route("GET", "/item/lists/usageHistory", r -> GSON.toJsonTree(store.history(r.me().mbrSeq)));
        // a pending purchase; success is its seq
        s.route("POST", "/item/buy/request", r -> {
            Store.Purchase p = store.requestBuy(r.me().mbrSeq, r.num("itemSeq", 0));
            return env(p == null ? "" : String.valueOf(p.seq));
        });
        // the purchase is completed with the order data the app got from the store, if it is for that item
        s.route("PUT", "/item/buy/success", r -> env(store.completeBuy(r.me().mbrSeq, Store.parse(
                String.valueOf(r.str("seq"))), r.str("orderNo"), r.str("purchaseToken"), r.str("productId"),
                r.str("itemSeq"), r.ko())));
        s.route("GET", "/item/provide/check/{provideItemType}", r -> env(r.me().gifted));
        s.route("POST", "/item/provide", r -> {
            Store.Member me = r.me();
            boolean ok = r.num("provideItemType", 1) == 1
                    && store.provideGift(me.mbrSeq, text("freeVip", r.ko()));
            return env(ok);
        });
        s.route("POST", "/volts/consume", this::consume);
        s.route("POST", "/volts/provide", r -> {
            Store.Member me = r.me();
            JsonObject v = store.voltData(201);
            boolean ok = r.num("tp", 0) == 201
                    && store.reviewReward(me.mbrSeq, v.get("voltQty").getAsInt(), memo(r, v));
            return env(ok);
        });
        s.route("GET", "/notification/lists", this::notifications);
        s.route("PUT", "/notification/read", r -> mark(r, true));
        s.route("PUT", "/notification/view", r -> mark(r, false));
    }

    private String text(String key, boolean ko) {
        return store.data.getAsJsonObject("texts").getAsJsonObject(key).get(ko ? "ko" : "en").getAsString();
    }

    private static String memo(Req r, JsonObject voltData) {
        String memo = r.str("memo");
        return memo != null && !memo.isEmpty() ? memo : voltData == null ? "" : voltData.get("titl").getAsString();
    }

    // POST /volts/consume: the price comes from the server's volt table for the code; a chat asked about just
    // before (GET /member/chat/exist/...) counts as opened once paid.
    private Object consume(Req r) {
        Store.Member me = r.me();
        JsonObject v = store.voltData(r.num("voltCd", 0));
        int qty = v != null ? v.get("voltQty").getAsInt() : r.num("qty", -1);
        boolean ok = store.spendVolts(me.mbrSeq, qty, memo(r, v));
        if (ok && me.chatAsk > 0 && store.activeMember(me.chatAsk) != null) {
            store.addChat(me.mbrSeq, me.chatAsk);
            me.chatAsk = 0;
        }
        return env(ok);
    }

    // GET /notification/lists: newest first; profileImg is an absolute URL of the acting member's picture.
    private Object notifications(Req r) {
        JsonArray rows = new JsonArray();
        for (Store.Note n : store.notifications(r.me().mbrSeq)) {
            JsonObject o = GSON.toJsonTree(n).getAsJsonObject();
            Store.Member actor = store.member(n.actMbrSeq);
            boolean pic = actor.active() && actor.img != null && !actor.img.isEmpty();
            o.addProperty("profileImg", pic ? r.serverUrl() + "/files/profile/" + actor.img : "");
            rows.add(o);
        }
        return rows;
    }

    private Object mark(Req r, boolean read) {
        Store.Note n = store.notes.get(r.num("seq", 0));
        if (n == null || n.mbrSeq != r.me().mbrSeq) {
            return env("false");
        }
        if (read) {
            n.readYn = "Y";
        } else {
            n.viewYn = "Y";
        }
        return env("true");
    }
}
