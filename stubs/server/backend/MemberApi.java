// Stand-in for the app's backend (not part of the app): start-up reference data, account and member
// endpoints, and other members' public data, plus GET /member/country and the e-mail
// login and forgot-password requests of LoginActivity.
package backend;

import static backend.BackendServer.GSON;
import static backend.BackendServer.env;

import backend.BackendServer.HttpError;
import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

final class MemberApi {

    /** Device keys of PUT /member/device and POST /member/check, and the Member fields that keep them. */
    private static final String[][] DEVICE = {{"deviceId", "uuid"}, {"deviceTelecom", "telecom"},
            {"deviceManufacturer", "mnfr"}, {"deviceModel", "mdelNm"}, {"devicePhoneNum", "phonNum"}};
    static final String DEACTIVATED = "Deactivated member";
    static final int PAGE = 20;

    private final Store store;
    private final Random random = new Random();

    MemberApi(BackendServer s) {
        store = s.store;
        // start-up and reference data
        s.route("GET", "/notice/version", r -> store.data.get("version").deepCopy());
        s.route("GET", "/notice/ticker/lists", r -> store.ref("tickers").deepCopy());
        s.route("GET", "/volts/data", r -> store.ref("volts").deepCopy());
        s.route("GET", "/advertising/lists", r -> store.ref("advertising").deepCopy());
        s.route("GET", "/notice/lists", r -> store.ref("notices").deepCopy());
        s.route("GET", "/member/country", r -> countries());
        s.route("GET", "/member/region/countrySeq/{countrySeq}", r -> regions(r.intParam("countrySeq")));
        // account and member
        s.route("POST", "/member/signup/email", this::signUp);
        s.route("POST", "/member/login/email", this::login);
        s.route("POST", "/member/password/forgot", this::forgotPassword);
        s.route("POST", "/member/signup/facebook", this::facebook);
        s.route("PUT", "/member/device", r -> {
            device(r.me(), r.json());
            return env("true");
        });
        s.route("POST", "/member/check", this::check);
        s.route("POST", "/member/profile", this::profile);
        s.route("POST", "/member/talky", r -> env("false"));
        s.route("GET", "/member/data", r -> env("true", member(r.me())));
        s.route("GET", "/member/profile/images", this::profileImages);
        s.route("PUT", "/member/profile/default/{bbsSeq}",
                r -> env(store.setDefaultProfileImage(r.me().mbrSeq, r.intParam("bbsSeq"))));
        s.route("PUT", "/member/profile/nickname", this::nickname);
        s.route("PUT", "/member/profile/password", this::password);
        s.route("DELETE", "/member/profile/{bbsSeq}",
                r -> env(store.deleteProfileImage(r.me().mbrSeq, r.intParam("bbsSeq"))));
        s.route("GET", "/member/alarm", r -> {
            Store.Member m = r.me();
            JsonObject alarm = m.alarm.deepCopy();
            alarm.addProperty("mbrSeq", m.mbrSeq);
            return env("true", alarm);
        });
        s.route("POST", "/member/alarm", r -> {
            Store.Member m = r.me();
            for (String k : Store.ALARM_KEYS) {
                if (r.json().has(k)) {
                    String v = r.str(k);
                    m.alarm.addProperty(k, v == null ? "" : v);
                }
            }
            return env("true");
        });
        s.route("GET", "/member/review", r -> env(r.me().reviewed ? "Y" : "N"));
        s.route("GET", "/member/volts", r -> GSON.toJsonTree(store.history(r.me().mbrSeq).stream()
                .filter(h -> h.cl != null).collect(Collectors.toList())));
        s.route("DELETE", "/member/deactive", r -> {
            store.deactivate(r.me().mbrSeq);
            return env("true");
        });
        s.route("GET", "/member/blocks/list", this::blockList);
        s.route("PUT", "/member/blocks/{tgtMbrSeq}", r -> env(store.block(r.me().mbrSeq, r.intParam("tgtMbrSeq"))));
        s.route("PUT", "/member/leave/{tgtMbrSeq}", r -> {
            int me = r.me().mbrSeq, other = r.intParam("tgtMbrSeq");
            store.chats.remove(me, other);
            store.chats.remove(other, me);
            return env("true");
        });
        s.route("GET", "/member/chat/exist/{otherMbrSeq}", r -> {
            Store.Member m = r.me();
            m.chatAsk = r.intParam("otherMbrSeq");
            return env(store.chats.has(m.mbrSeq, m.chatAsk));
        });
        s.route("GET", "/member/random/mbrSeq/{mbrSeq}/gender/{gender}/age/{age}/location/{location}", this::random);
        s.route("GET", "/member/roster/mbrSeq/{mbrSeq}", r -> {
            JsonArray rows = new JsonArray();
            for (int seq : store.chats.of(r.intParam("mbrSeq"))) {
                Store.Member m = store.activeMember(seq);
                if (m != null) {
                    rows.add(publicMember(m));
                }
            }
            return rows;
        });
        // people
        s.route("GET", "/people/bests/{pg}", this::bests);
        s.route("GET", "/people/{mbrSeq}", this::people);
        s.route("GET", "/people/{mbrSeq}/images/some", r -> images(r, 6));
        s.route("GET", "/people/{mbrSeq}/images/some/all", r -> images(r, Integer.MAX_VALUE));
        s.route("PUT", "/people/favorite", r -> {
            int me = r.me().mbrSeq, other = r.num("peopleSeq", 0);
            if (other == me || store.activeMember(other) == null) {
                return env("0");
            }
            if (!store.favorites.remove(me, other)) {
                store.favorites.add(me, other);
            }
            return env(store.favorites.has(me, other) ? "1" : "0");
        });
    }

    /** A member as the app's Member model, counters and flags up to date. */
    JsonElement member(Store.Member m) {
        return GSON.toJsonTree(store.refresh(m));
    }

    /** The part of a member another member may see (the random chat partner, the roster rows). */
    static JsonObject publicMember(Store.Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("mbrSeq", m.mbrSeq);
        o.addProperty("email", m.email);
        o.addProperty("ninm", m.ninm);
        o.addProperty("age", m.age);
        o.addProperty("gender", m.gender);
        o.addProperty("img", m.img);
        o.addProperty("interest", m.interest);
        o.addProperty("intd", m.intd);
        o.addProperty("ctryCd", m.ctryCd);
        o.addProperty("ctryCdNm", m.ctryCdNm);
        o.addProperty("cityCd", m.cityCd);
        o.addProperty("cityCdNm", m.cityCdNm);
        o.addProperty("firebaseChatUid", m.firebaseChatUid);
        return o;
    }

    private JsonArray countries() {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.ref("countries")) {
            JsonObject c = e.getAsJsonObject(), o = new JsonObject();
            o.add("countrySeq", c.get("countrySeq"));
            o.add("countryKo", c.get("countryKo"));
            o.add("countryEn", c.get("countryEn"));
            out.add(o);
        }
        return out;
    }

    private JsonArray regions(int countrySeq) {
        JsonArray out = new JsonArray();
        JsonObject c = store.country(countrySeq);
        if (c != null) {
            for (JsonElement e : c.getAsJsonArray("regions")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("countrySeq", countrySeq);
                out.add(o);
            }
        }
        return out;
    }

    // POST /member/signup/email, body {"email", "pwd", "stage"}: a bare Member; {"mbrSeq":0} when the e-mail is taken.
    // The e-mail is kept as the address the app encoded (Utils.getKeyEnc: URL-safe Base64), the pwd exactly as sent (the
    // app compares it encoded).
    private Object signUp(Req r) {
        Store.Member m = store.signUp(keyDec(r.str("email")), r.str("pwd"));
        if (m == null) {
            JsonObject o = new JsonObject();
            o.addProperty("mbrSeq", 0);
            return o;
        }
        return member(m);
    }

    /** The text Utils.getKeyEnc encoded; the value itself when it is not such Base64. */
    static String keyDec(String enc) {
        try {
            return new String(Base64.getUrlDecoder().decode(enc), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return enc;
        }
    }

    // POST /member/login/email, body {"email", "pwd"} (LoginActivity, by analogy with the e-mail sign-up): the member
    // with that e-mail whose pwd, or temporary password, is the one sent; {"mbrSeq":0} otherwise.
    private Object login(Req r) {
        String email = keyDec(r.str("email")), pwd = r.str("pwd");
        Store.Member m = store.findActive(x -> email.equals(x.email) && x.pwd != null
                && (pwd.equals(x.pwd) || pwd.equals(x.ForgotPwd)));
        if (m == null) {
            JsonObject o = new JsonObject();
            o.addProperty("mbrSeq", 0);
            return o;
        }
        m.lastConnDttm = Store.now();
        return member(m);
    }

    // LoginActivity's forgot-password dialog, body {"email": getKeyEnc(address)}: a temporary password is mailed
    // to the member and kept encoded as ForgotPwd (what the password screens accept besides pwd). "false" for
    // an unknown address.
    private Object forgotPassword(Req r) {
        String email = r.str("email") == null ? "" : keyDec(r.str("email"));
        Store.Member m = store.findActive(x -> email.equals(x.email) && x.pwd != null);
        if (m == null) {
            return env("false");
        }
        String temp = Integer.toString(100000 + random.nextInt(900000));
        m.ForgotPwd = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(temp.getBytes(StandardCharsets.UTF_8));
        store.mails.add(new Store.Mail(email, temp));
        return env("true");
    }

    // POST /member/signup/facebook: find the member by facebookId, else by e-mail; create him if absent.
    private Object facebook(Req r) {
        String facebookId = r.str("facebookId"), email = r.str("email");
        Store.Member m = facebookId == null ? null : store.findActive(x -> facebookId.equals(x.facebookId));
        if (m == null && email != null) {
            m = store.findActive(x -> email.equals(x.email));
        }
        if (m == null) {
            m = store.signUp(email, null);
            m.ninm = r.str("ninm");
            m.gender = r.str("gender");
        }
        if (facebookId != null) {
            m.facebookId = facebookId;
        }
        if (r.str("facebookToken") != null) {
            m.facebookToken = r.str("facebookToken");
        }
        return env("true", member(m));
    }

    private static void device(Store.Member m, JsonObject body) {
        for (String k : body.keySet()) {
            m.device.add(k, body.get(k));
        }
        for (String[] d : DEVICE) {
            String v = Store.str(body, d[0], null);
            if (v == null) {
                continue;
            }
            switch (d[1]) {
                case "uuid" -> m.uuid = v;
                case "telecom" -> m.telecom = v;
                case "mnfr" -> m.mnfr = v;
                case "mdelNm" -> m.mdelNm = v;
                default -> m.phonNum = v;
            }
        }
        m.dvcTpCd = "A";
    }

    // POST /member/check: the session check; an unknown or deactivated member is a 401.
    private Object check(Req r) {
        Store.Member m = r.me();
        device(m, r.json());
        if (r.str("gcm") != null) {
            m.gcm = r.str("gcm");
        }
        m.lastConnDttm = Store.now();
        return env("true", member(m));
    }

    // POST /member/profile: partial update; counters and flags of a whole posted Member are ignored. success "Y".
    private Object profile(Req r) {
        Store.Member m = r.me();
        String ninm = r.str("ninm");
        if (ninm != null && !ninm.equals(m.ninm) && store.nicknameTaken(ninm, m.mbrSeq)) {
            JsonObject o = env("N");
            o.addProperty("error", "exists");
            return o;
        }
        if (ninm != null) {
            m.ninm = ninm;
        }
        m.age = r.num("age", m.age);
        m.stage = r.num("stage", m.stage);
        if (r.str("gender") != null) {
            m.gender = r.str("gender");
        }
        if (r.str("intd") != null) {
            m.intd = r.str("intd");
        }
        if (r.str("firebaseChatUid") != null) {
            m.firebaseChatUid = r.str("firebaseChatUid");
        }
        if (r.str("gcm") != null) {
            m.gcm = r.str("gcm");
        }
        if (r.str("interest") != null) {
            m.interest = r.str("interest");
            m.mbrInterestTag = Arrays.stream(m.interest.split(",")).map(String::trim).filter(t -> !t.isEmpty())
                    .toArray(String[]::new);
        }
        if (r.str("ctryCd") != null || r.str("cityCd") != null) {
            store.setLocation(m, r.str("ctryCd"), r.str("cityCd"), r.ko());
        }
        String img = r.str("img");
        if (img != null && !img.isEmpty()) {
            store.addProfileImage(m.mbrSeq, img);
        }
        return env("Y");
    }

    private Object profileImages(Req r) {
        Store.Member m = r.me();
        JsonArray rows = new JsonArray();
        for (Store.Post p : store.profileImages(m.mbrSeq)) {
            JsonObject o = new JsonObject();
            o.addProperty("bbsSeq", p.bbsSeq);
            o.addProperty("img", p.img);
            o.addProperty("defaultImage", p.img.equals(m.img) ? 1 : 0);
            rows.add(o);
        }
        return rows;
    }

    // PUT /member/profile/nickname: a non-empty "error" means the nickname is taken (or empty).
    private Object nickname(Req r) {
        Store.Member m = r.me();
        String ninm = r.str("ninm");
        String error = ninm == null || ninm.isBlank() ? "empty"
                : store.nicknameTaken(ninm, m.mbrSeq) ? "exists" : null;
        if (error != null) {
            JsonObject o = env("");
            o.addProperty("error", error);
            return o;
        }
        m.ninm = ninm;
        return env("true");
    }

    // PUT /member/profile/password: the new pwd as given; a temporary password is dropped. success "Y".
    private Object password(Req r) {
        Store.Member m = r.me();
        String pwd = r.str("pwd");
        if (pwd == null || pwd.isEmpty() || r.num("mbrSeq", m.mbrSeq) != m.mbrSeq) {
            return env("N");
        }
        m.pwd = pwd;
        m.ForgotPwd = "";
        m.lastPwdUpdDttm = Store.now();
        return env("Y");
    }

    private Object blockList(Req r) {
        JsonArray rows = new JsonArray();
        for (int seq : store.blocks.of(r.me().mbrSeq)) {
            Store.Member t = store.member(seq);
            JsonObject o = new JsonObject();
            o.addProperty("tgtMbrSeq", t.mbrSeq);
            o.addProperty("ninm", t.active() ? t.ninm : DEACTIVATED);
            o.addProperty("img", t.active() ? t.img : "");
            o.addProperty("ctryCd", t.ctryCd);
            rows.add(o);
        }
        return rows;
    }

    // GET /member/random/...: a random active member matching gender (M/F; B or empty = any), age (S = same age band)
    // and location (N = same country); not the caller, not blocked either way, with a nickname. No match is a 404.
    private Object random(Req r) {
        Store.Member me = store.activeMember(r.intParam("mbrSeq"));
        if (me == null) {
            throw new HttpError(401, "unknown member");
        }
        String gender = r.param("gender"), age = r.param("age"), location = r.param("location");
        List<Store.Member> pool = store.members.values().stream().filter(m -> m.active() && m != me
                && !"Y".equals(m.blockYn) && m.ninm != null && !m.ninm.isEmpty()
                && !store.blockedEither(me.mbrSeq, m.mbrSeq)
                && (!(gender.equals("M") || gender.equals("F")) || gender.equals(m.gender))
                && (!age.equals("S") || (Store.ageBand(me.age) != 0 && Store.ageBand(me.age) == Store.ageBand(m.age)))
                && (!location.equals("N") || (me.ctryCd != null && me.ctryCd.equals(m.ctryCd))))
                .collect(Collectors.toList());
        if (pool.isEmpty()) {
            throw new HttpError(404, "no match");
        }
        Store.Member m = pool.get(random.nextInt(pool.size()));
        store.addChat(me.mbrSeq, m.mbrSeq);
        return publicMember(m);
    }

    // GET /people/{mbrSeq}: People; a deactivated member has ninm "Deactivated member"; unknown (or 0) is a 404.
    private Object people(Req r) {
        Store.Member m = store.member(r.intParam("mbrSeq"));
        if (m == null) {
            throw new HttpError(404, "unknown member");
        }
        JsonObject o = new JsonObject();
        o.addProperty("mbrSeq", m.mbrSeq);
        if (!m.active()) {
            o.addProperty("ninm", DEACTIVATED);
            o.addProperty("favoriteYn", "N");
            o.addProperty("presence", false);
            return o;
        }
        o.addProperty("ninm", m.ninm);
        o.addProperty("age", m.age);
        o.addProperty("gender", m.gender);
        o.addProperty("img", m.img);
        o.addProperty("interest", m.interest);
        o.addProperty("ctryCd", m.ctryCd);
        o.addProperty("cityCd", m.cityCd);
        o.addProperty("ctryCdNm", m.ctryCdNm);
        o.addProperty("cityCdNm", m.cityCdNm);
        o.addProperty("intd", m.intd);
        o.addProperty("favoriteYn", store.favorites.has(r.viewer, m.mbrSeq) ? "Y" : "N");
        o.addProperty("presence", store.presence(m.mbrSeq));
        o.addProperty("email", m.email);
        o.addProperty("firebaseChatUid", m.firebaseChatUid);
        return o;
    }

    // GET /people/{mbrSeq}/images/some[/all]: the member's pictures (feeds, megaphones, profile pictures), newest
    // first, up to `files` names.
    private Object images(Req r, int files) {
        int seq = r.intParam("mbrSeq");
        JsonArray rows = new JsonArray();
        int count = 0;
        for (Store.Post p : store.select(p -> p.regMbrSeq == seq && !p.images().isEmpty())) {
            boolean ok = p.kind.equals("profile") ? !p.deleted : store.canSee(r.viewer, p);
            if (!ok || count >= files) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("bbsSeq", p.bbsSeq);
            o.addProperty("img", p.img);
            o.addProperty("ctg1", p.kind);
            o.addProperty("ctg2", p.kind.equals("profile") ? null : p.ctg2);
            o.addProperty("ctg3", p.ctg3);
            rows.add(o);
            count += p.images().size();
        }
        return rows;
    }

    // GET /people/bests/{pg}: members with a profile, most hearts received first, 20 a page.
    private Object bests(Req r) {
        int pg = r.intParam("pg");
        List<Store.Member> all = new ArrayList<>(store.members.values().stream()
                .filter(m -> m.active() && m.ninm != null && !store.blockedEither(r.viewer, m.mbrSeq))
                .map(store::refresh).collect(Collectors.toList()));
        all.sort(Comparator.comparingInt((Store.Member m) -> m.heartCount).reversed()
                .thenComparing(Comparator.comparingInt((Store.Member m) -> m.mbrSeq).reversed()));
        JsonArray rows = new JsonArray();
        for (int i = (pg - 1) * PAGE; i >= 0 && i < Math.min(all.size(), pg * PAGE); i++) {
            Store.Member m = all.get(i);
            JsonObject o = publicMember(m);
            o.remove("email");
            o.addProperty("favoriteYn", store.favorites.has(r.viewer, m.mbrSeq) ? "Y" : "N");
            o.addProperty("presence", store.presence(m.mbrSeq));
            rows.add(o);
        }
        return rows;
    }
}
