// Stand-in for the app's backend (not part of the app): megaphones, the picture-plus-text-or-voice cards
// from which a chat starts.
package backend;

import static backend.BackendServer.env;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

final class MegaphoneApi {

    private final Store store;
    private final Random random = new Random();

    MegaphoneApi(BackendServer s) {
        store = s.store;
        s.route("POST", "/megaphone/getMegaphoneList", r -> {
            Store.Member me = r.me();
            me.megaphoneFilters = r.json().deepCopy();
            return batch(me);
        });
        // a skip: the megaphone is passed, and a fresh batch with the last filters follows
        s.route("POST", "/megaphone/insertMgpPass", r -> {
            Store.Member me = r.me();
            store.passes.add(me.mbrSeq, r.num("bbsSeq", 0));
            return batch(me);
        });
        s.route("POST", "/megaphone/randomNew", r -> {
            Store.Member me = r.me();
            me.megaphoneFilters = r.json().deepCopy();
            List<Store.Post> deck = store.megaphoneDeck(me.mbrSeq, me.megaphoneFilters);
            return env("true", deck.isEmpty() ? null : megaphone(deck.get(random.nextInt(deck.size()))));
        });
        s.route("POST", "/megaphone/onePeople", r -> {
            Store.Post p = store.latestMegaphone(r.viewer, r.num("regMbrSeq", 0));
            return env("true", p == null ? null : megaphone(p));
        });
        s.route("POST", "/megaphone/create", r -> {
            store.createMegaphone(r.me().mbrSeq, r.str("cont"), r.str("img"), r.str("voice"), null);
            return env("true");
        });
        // the voice self-introduction at the end of sign-up; its picture is a profile picture
        s.route("POST", "/megaphone/self", r -> {
            Store.Member me = r.me();
            String img = r.str("img") == null || r.str("img").isEmpty() ? me.img : r.str("img");
            store.createMegaphone(me.mbrSeq, r.str("cont"), img, r.str("voice"), "self");
            return env("true");
        });
        s.route("PUT", "/megaphone/introduce", r -> {
            Store.Member me = r.me();
            me.intd = r.str("cont") == null ? "" : r.str("cont");
            return env("true");
        });
        s.route("POST", "/megaphone/report", r -> {
            long kd = r.str("kd") == null ? 0 : (long) Double.parseDouble(r.str("kd"));
            return env(store.report(r.me().mbrSeq, "megaphone", r.num("bbsSeq", 0), kd, r.str("memo")));
        });
        s.route("POST", "/megaphone/hide", r -> env(store.hidePost(r.me().mbrSeq, r.num("bbsSeq", 0))));
        s.route("POST", "/megaphone/block", r -> {
            int me = r.me().mbrSeq;
            Store.Post p = store.post(r.num("bbsSeq", 0));
            return env(p != null && store.block(me, p.regMbrSeq));
        });
    }

    /** The viewer's deck as {"elementData": [...]}; no resultObject when there is nothing to show. */
    private Object batch(Store.Member me) {
        List<Store.Post> deck = store.megaphoneDeck(me.mbrSeq, me.megaphoneFilters);
        if (deck.isEmpty()) {
            return env("true");
        }
        JsonArray rows = new JsonArray();
        deck.forEach(p -> rows.add(megaphone(p)));
        JsonObject o = new JsonObject();
        o.add("elementData", rows);
        o.addProperty("elementCount", rows.size());
        return env("true", o);
    }

    /** A megaphone as the app's Megaphone model, with its author's current data. */
    JsonObject megaphone(Store.Post p) {
        Store.Member a = store.member(p.regMbrSeq);
        JsonObject o = new JsonObject();
        o.addProperty("bbsSeq", p.bbsSeq);
        o.addProperty("regMbrSeq", p.regMbrSeq);
        o.addProperty("ninm", a.ninm);
        o.addProperty("cont", p.cont);
        o.addProperty("img", p.img);
        o.addProperty("voice", p.voice);
        o.addProperty("ctg2", p.ctg2);
        o.addProperty("ctryCd", a.ctryCd);
        o.addProperty("ctryCdNm", a.ctryCdNm);
        o.addProperty("cityCd", a.cityCd);
        o.addProperty("cityCdNm", a.cityCdNm);
        o.addProperty("genderFg", a.gender);
        o.addProperty("presence", store.presence(a.mbrSeq));
        return o;
    }
}
