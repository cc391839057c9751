// Stand-in for the app's backend (not part of the app): feed lists, single feed posts, hearts, votes and
// comments, and a member's feeds and hashtags on his wall.
package backend;

import static backend.BackendServer.env;
import static backend.MemberApi.DEACTIVATED;
import static backend.MemberApi.PAGE;

import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

final class FeedApi {

    private final Store store;

    FeedApi(BackendServer s) {
        store = s.store;
        // a member's wall
        s.route("GET", "/people/{mbrSeq}/feeds/some/{pg}", r -> bbsRows(r, wall(r)));
        s.route("GET", "/people/{mbrSeq}/feeds/some/vote/result/{pg}", r -> voteRows(wall(r)));
        s.route("GET", "/people/{mbrSeq}/hashtags/some/all", this::hashtags);
        // lists by hashtag (the tag arrives percent-encoded, without '#')
        s.route("GET", "/feed/some/tag/{tag}/lists/pg/{pg}", r -> bbsRows(r, page(tagged(r), r)));
        s.route("GET", "/feed/some/tag/{tag}/lists/newest/lastseq/{lastSeq}",
                r -> bbsRows(r, newer(tagged(r), r, p -> p.bbsSeq)));
        s.route("GET", "/feed/some/tag/{tag}/vote/result/pg/{pg}", r -> voteRows(page(tagged(r), r)));
        s.route("GET", "/feed/some/tag/{tag}/vote/result/newest/lastseq/{lastSeq}",
                r -> voteRows(newer(tagged(r), r, p -> p.bbsSeq)));
        // lists by category: news (all), bests, or a ctg2 such as selfie
        s.route("GET", "/feed/some/{category}/lists/pg/{pg}", r -> bbsRows(r, page(category(r), r)));
        s.route("GET", "/feed/some/{category}/lists/newest/lastseq/{lastSeq}",
                r -> bbsRows(r, newer(category(r), r, bests(r) ? p -> p.bestSeq : p -> p.bbsSeq)));
        s.route("GET", "/feed/some/{category}/vote/result/pg/{pg}", r -> voteRows(page(category(r), r)));
        s.route("GET", "/feed/some/{category}/vote/result/newest/lastseq/{lastSeq}",
                r -> voteRows(newer(category(r), r, bests(r) ? p -> p.bestSeq : p -> p.bbsSeq)));
        // one post
        s.route("GET", "/feed/some/vote/result/{bbsSeq}", r -> {
            Store.Post p = store.post(r.intParam("bbsSeq"));
            return p == null || !p.kind.equals("feed") ? new JsonArray() : votes(p);
        });
        s.route("GET", "/feed/some/like/{bbsSeq}", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("count", store.heartCount(r.intParam("bbsSeq")));
            return env("true", o);
        });
        s.route("GET", "/feed/some/{bbsSeq}/like/lists", this::reactions);
        s.route("GET", "/feed/some/{bbsSeq}/comment/lists", this::comments);
        s.route("GET", "/feed/some/{bbsSeq}", this::detail);
        s.route("POST", "/feed/some/create", r -> {
            Store.Post p = store.createFeed(r.me().mbrSeq, r.str("cont"), r.str("img"), r.str("ctg2"));
            return env(String.valueOf(p.bbsSeq));
        });
        s.route("PUT", "/feed/some/modify", r -> env(store.modifyFeed(r.me().mbrSeq, r.num("bbsSeq", 0),
                r.str("cont"), r.str("img"), r.str("ctg2"))));
        s.route("DELETE", "/feed/some/{bbsSeq}", r -> env(store.deletePost(r.me().mbrSeq, r.intParam("bbsSeq"))));
        s.route("POST", "/feed/some/like", this::like);
        s.route("POST", "/feed/some/vote", r -> env(store.vote(r.me().mbrSeq, r.num("bbsSeq", 0),
                r.str("voteResult"), r.str("voteImgNm"))));
        s.route("POST", "/feed/some/report/{bbsSeq}", r -> env(store.report(r.me().mbrSeq, "feed",
                r.intParam("bbsSeq"), kd(r), r.str("memo"))));
        s.route("POST", "/feed/some/block/{bbsSeq}", r -> {
            int me = r.me().mbrSeq;
            Store.Post p = store.post(r.intParam("bbsSeq"));
            return env(p != null && store.block(me, p.regMbrSeq));
        });
        s.route("POST", "/feed/some/hide/{bbsSeq}", r -> env(store.hidePost(r.me().mbrSeq, r.intParam("bbsSeq"))));
        // comments
        s.route("POST", "/feed/some/comment/create",
                r -> env(store.addComment(r.me().mbrSeq, r.num("bbsSeq", 0), r.str("cont")) != null));
        s.route("PUT", "/feed/some/comment/modify",
                r -> env(store.modifyComment(r.me().mbrSeq, r.num("cmtSeq", 0), r.str("cont"))));
        s.route("DELETE", "/feed/some/comment/{cmtSeq}",
                r -> env(store.deleteComment(r.me().mbrSeq, r.intParam("cmtSeq"))));
        s.route("POST", "/feed/some/comment/report", r -> env(store.report(r.me().mbrSeq, "comment",
                r.num("cmtSeq", 0), kd(r), r.str("memo"))));
    }

    private static long kd(Req r) {
        try {
            return r.str("kd") == null ? 0 : Long.parseLong(r.str("kd").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A feed post as the app's Bbs model, with the viewer's flags; never null where the app dereferences. */
    JsonObject bbs(Store.Post p, int viewer) {
        Store.Member a = store.member(p.regMbrSeq);
        JsonObject o = new JsonObject();
        o.addProperty("seq", p.bbsSeq);
        o.addProperty("bestSeq", p.bestSeq);
        o.addProperty("bbsSeq", p.bbsSeq);
        o.addProperty("regMbrSeq", p.regMbrSeq);
        o.addProperty("ninm", a.active() ? a.ninm : DEACTIVATED);
        o.addProperty("profileImg", a.active() && a.img != null ? a.img : "");
        o.addProperty("ctryCd", a.ctryCd);
        o.addProperty("ctryCdNm", a.ctryCdNm);
        o.addProperty("cont", p.cont);
        o.addProperty("img", p.img);
        o.addProperty("ctg2", p.ctg2);
        o.addProperty("ctg3", p.ctg3);
        o.addProperty("regDttm", p.regDttm);
        o.addProperty("delYn", p.deleted ? "Y" : "N");
        o.addProperty("notiYn", "N");
        o.addProperty("heartCnt", store.heartCount(p.bbsSeq));
        o.addProperty("heartYn", store.hearted(viewer, p.bbsSeq) ? "Y" : "N");
        o.addProperty("cmtCnt", store.commentCount(p.bbsSeq));
        o.addProperty("cmtYn", store.commented(viewer, p.bbsSeq) ? "Y" : "N");
        o.addProperty("voteYn", store.voted(viewer, p.bbsSeq) ? "Y" : "N");
        o.addProperty("votePossibleYn", Store.votable(p) ? "Y" : "N");
        o.addProperty("likeCnt", p.likeCnt);
        o.addProperty("hateCnt", p.hateCnt);
        o.addProperty("coverImg", p.coverImg);
        o.addProperty("link", p.link);
        o.addProperty("voice", p.voice);
        o.addProperty("bestRegDttm", p.bestRegDttm);
        return o;
    }

    private JsonArray bbsRows(Req r, List<Store.Post> posts) {
        JsonArray rows = new JsonArray();
        posts.forEach(p -> rows.add(bbs(p, r.viewer)));
        return rows;
    }

    /** Vote rows (models/Vote.java) for every image of a post; voteRank 1 = most votes. */
    private JsonArray votes(Store.Post p) {
        JsonArray rows = new JsonArray();
        for (String img : p.images()) {
            int cnt = p.imgVotes.getOrDefault(img, 0);
            JsonObject o = new JsonObject();
            o.addProperty("bbsSeq", p.bbsSeq);
            o.addProperty("voteImgNm", img);
            o.addProperty("voteCnt", cnt);
            o.addProperty("voteRank", 1 + (int) p.images().stream().distinct()
                    .filter(i -> p.imgVotes.getOrDefault(i, 0) > cnt).count());
            rows.add(o);
        }
        return rows;
    }

    /** Vote rows for the multi-image selfie posts of a list. */
    private JsonArray voteRows(List<Store.Post> posts) {
        JsonArray rows = new JsonArray();
        posts.stream().filter(p -> Store.votable(p) && p.images().size() > 1).forEach(p -> rows.addAll(votes(p)));
        return rows;
    }

    private static boolean bests(Req r) {
        return "bests".equals(r.param("category"));
    }

    /** news = every feed, bests = the best list (by bestSeq), else feeds whose ctg2 is the category; newest first. */
    private List<Store.Post> category(Req r) {
        String cat = r.param("category");
        if (cat.equals("bests")) {
            List<Store.Post> list = store.feeds(r.viewer, p -> p.bestSeq > 0);
            list.sort(Comparator.comparingInt((Store.Post p) -> p.bestSeq).reversed());
            return list;
        }
        return store.feeds(r.viewer, p -> cat.equals("news") || cat.equals(p.ctg2));
    }

    private List<Store.Post> tagged(Req r) {
        String tag = r.param("tag");
        tag = tag.startsWith("#") ? tag.substring(1) : tag;
        Set<Integer> seqs = store.tagged(tag);
        return store.feeds(r.viewer, p -> seqs.contains(p.bbsSeq));
    }

    /** Page pg (1-based, 20 rows) of a newest-first list; [] past the end. */
    private static List<Store.Post> page(List<Store.Post> list, Req r) {
        int pg = r.intParam("pg");
        int from = (pg - 1) * PAGE;
        return pg < 1 || from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + PAGE));
    }

    /** The items of a newest-first list above lastSeq, oldest first (the app inserts each at the head). */
    private static List<Store.Post> newer(List<Store.Post> list, Req r, ToIntFunction<Store.Post> key) {
        int lastSeq = r.intParam("lastSeq");
        List<Store.Post> out = list.stream().filter(p -> key.applyAsInt(p) > lastSeq).collect(Collectors.toList());
        Collections.reverse(out);
        return out;
    }

    /** A member's feeds on his wall: all of them on page 1 (the app only asks for page 1), [] after. */
    private List<Store.Post> wall(Req r) {
        int seq = r.intParam("mbrSeq");
        return r.intParam("pg") != 1 ? List.of() : store.feeds(r.viewer, p -> p.regMbrSeq == seq);
    }

    // GET /people/{mbrSeq}/hashtags/some/all: hashtags of a member's feeds with their count, rank 1 = most used.
    private Object hashtags(Req r) {
        int seq = r.intParam("mbrSeq");
        Map<String, String> shown = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Store.Post p : store.feeds(r.viewer, p -> p.regMbrSeq == seq)) {
            for (String t : p.tags) {
                shown.putIfAbsent(t.toLowerCase(), t);
                counts.merge(t.toLowerCase(), 1, Integer::sum);
            }
        }
        List<String> keys = new ArrayList<>(counts.keySet());
        keys.sort(Comparator.comparingInt((String k) -> counts.get(k)).reversed());
        JsonArray rows = new JsonArray();
        for (int i = 0; i < keys.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("hashtag", shown.get(keys.get(i)));
            o.addProperty("cnt", counts.get(keys.get(i)));
            o.addProperty("rank", i + 1);
            rows.add(o);
        }
        return rows;
    }

    // GET /feed/some/{bbsSeq}: the post with the viewer's flags; deleted, hidden, reported or blocked answers
    // delYn "Y".
    private Object detail(Req r) {
        int seq = r.intParam("bbsSeq");
        Store.Post p = store.post(seq);
        if (p == null || !p.kind.equals("feed") || p.deleted || store.hiddenPosts.has(r.viewer, seq)
                || store.reportedPosts.has(r.viewer, seq) || store.blockedEither(r.viewer, p.regMbrSeq)) {
            JsonObject gone = new JsonObject();
            gone.addProperty("bbsSeq", seq);
            gone.addProperty("delYn", "Y");
            return env("false", gone);
        }
        return env("true", bbs(p, r.viewer));
    }

    // POST /feed/some/like: toggles the heart; resultObject.result 1 = now hearted, 0 = removed.
    private Object like(Req r) {
        int me = r.me().mbrSeq;
        Store.Post p = store.post(r.num("bbsSeq", 0));
        if (p == null || !p.kind.equals("feed") || !store.canSee(me, p)) {
            return env("false");
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", store.toggleHeart(me, p.bbsSeq) ? 1 : 0);
        return env("true", o);
    }

    // GET /feed/some/{bbsSeq}/like/lists: hearts (type 1) and comments (type 2) on a post, newest first.
    private Object reactions(Req r) {
        int seq = r.intParam("bbsSeq");
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Heart h : store.hearts) {
            if (h.bbsSeq == seq) {
                rows.add(reaction(1, h.seq, h.mbrSeq, seq, h.regDttm));
            }
        }
        for (Store.Comment c : store.comments.values()) {
            if (c.bbsSeq == seq && !c.deleted) {
                rows.add(reaction(2, c.cmtSeq, c.mbrSeq, seq, c.regDttm));
            }
        }
        rows.removeIf(o -> store.blockedEither(r.viewer, o.get("mbrSeq").getAsInt()));
        rows.sort(Comparator.comparing((JsonObject o) -> o.get("regDttm").getAsString()).reversed());
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    private JsonObject reaction(int type, int seq, int mbrSeq, int bbsSeq, String regDttm) {
        Store.Member m = store.member(mbrSeq);
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("img", m.active() ? m.img : "");
        o.addProperty("seq", seq);
        o.addProperty("mbrSeq", mbrSeq);
        o.addProperty("bbsSeq", bbsSeq);
        o.addProperty("regDttm", regDttm);
        o.addProperty("ninm", m.active() ? m.ninm : DEACTIVATED);
        o.addProperty("tmntYn", m.tmntYn);
        o.addProperty("ctryCd", m.ctryCd);
        return o;
    }

    // GET /feed/some/{bbsSeq}/comment/lists: the comments the viewer may see, oldest first.
    private Object comments(Req r) {
        JsonArray rows = new JsonArray();
        for (Store.Comment c : store.comments(r.viewer, r.intParam("bbsSeq"))) {
            Store.Member m = store.member(c.mbrSeq);
            JsonObject o = new JsonObject();
            o.addProperty("bbsSeq", c.bbsSeq);
            o.addProperty("cmtSeq", c.cmtSeq);
            o.addProperty("mbrSeq", c.mbrSeq);
            o.addProperty("cont", c.cont);
            o.addProperty("regDttm", c.regDttm);
            o.addProperty("profileImg", m.img);
            o.addProperty("ninm", m.ninm);
            o.addProperty("ctryCd", m.ctryCd);
            rows.add(o);
        }
        return rows;
    }
}
