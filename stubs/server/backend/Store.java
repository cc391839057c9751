// Stand-in for the app's backend (not part of the app): the in-memory store of the replacement server.
// Plain collections; every change the API makes goes through the methods below, which tests may call too.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class Store {

    static final DateTimeFormatter DTTM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");
    static final String[] ALARM_KEYS = {"alarm", "sound", "vibration", "alarmPost", "alarmComment", "alarmNudge",
            "alarmLike", "alarmPush", "alarmMegaphone", "alarmCommentComment", "alarmCommentLike", "alarmLikeLike",
            "alarmLikeComment", "alarmVotes", "alarmVoteVote"};
    /** Days reported for a VIP ticket without end (the app shows "unlimited" above 999). */
    public static final long VIP_FOREVER_DAYS = 9999;
    /** A member counts as online this long after his last request. */
    public static final long PRESENCE_MILLIS = 5 * 60 * 1000;

    static String now() {
        return LocalDateTime.now().format(DTTM);
    }

    /** A member. The public non-transient fields are the JSON keys of the app's models/Member.java. */
    public static class Member {
        public int mbrSeq;
        public String email, pwd, ninm;
        public int age;
        public String gender, googleToken, facebookToken, facebookId, gcm, regDttm, lastConnDttm, img, interest;
        public String ctryCd, areaCd, cityCd, statCd, authKey, dvcTpCd, dvcNum, phonNum, mnfr, telecom, telecomNm,
                mdelNm, googleGcm, ctryCdNm, cityCdNm, uuid, lastPwdUpdDttm, cont;
        public int tgtMbrSeq;
        /** "Y" once deactivated (DELETE /member/deactive). */
        public String tmntYn = "N";
        public String ForgotPwd = "";
        public String blockYn = "N";
        public String[] mbrInterestTag;
        public int voltCount, feedCount, commentCount, heartCount, stage;
        public String intd;
        public String itemPremium = "N";
        public String firebaseChatUid;
        public long itemPremiumDday;
        public String selfMegaphoneYN = "N";
        // server state, not sent
        public transient LocalDate vipUntil;
        public transient boolean vipForever, reviewed, gifted;
        public transient long lastSeen;
        public transient JsonObject device = new JsonObject(), alarm = new JsonObject();
        /** The last member this one asked about a chat; a following volt spend opens that chat. */
        public transient int chatAsk;
        /** The last megaphone filters (getMegaphoneList), reused by insertMgpPass. */
        public transient JsonObject megaphoneFilters = new JsonObject();

        public boolean active() {
            return !"Y".equals(tmntYn);
        }
    }

    /** A "bbs" row: feeds, megaphones and profile images share one sequence (kind feed|megaphone|profile). */
    public static class Post {
        public int bbsSeq, regMbrSeq, bestSeq, likeCnt, hateCnt;
        public String kind, cont = "", img = "", ctg2, ctg3, voice, link, coverImg, regDttm, bestRegDttm;
        public boolean deleted;
        public List<String> tags = List.of();
        /** Votes per image name (multi-image selfie votes). */
        public final Map<String, Integer> imgVotes = new LinkedHashMap<>();
        public final Set<Integer> voters = new HashSet<>();

        public List<String> images() {
            return img == null || img.isEmpty() ? List.of() : Arrays.asList(img.split(","));
        }
    }

    public static class Comment {
        public int cmtSeq, bbsSeq, mbrSeq;
        public String cont, regDttm;
        public boolean deleted;
    }

    public static class Heart {
        public int seq, bbsSeq, mbrSeq;
        public String regDttm;
    }

    /** A notification row; the public fields are the app's models/Notification.java keys except profileImg. */
    public static class Note {
        public int seq, mbrSeq, notiType, bbsSeq, actMbrSeq;
        public String bbsImg, readYn = "N", viewYn = "N", regDttm, notiMsgKo, notiMsgEn, actMbrNickName;
    }

    /** A ledger row (models/ItemUsageHistory.java keys): cl "+"/"-" for volts, null for a VIP ticket. */
    public static class History {
        public transient int mbrSeq;
        public String cl;
        public int qty;
        public String memo, regDttm;
        public int prcKrw;
        public float prcUsd;
    }

    public static class Purchase {
        public int seq, mbrSeq, itemSeq;
        public String regDttm, orderNo, purchaseToken, productId;
        public boolean done;
    }

    public static class Report {
        public int mbrSeq, seq;
        public String kind, memo, regDttm;
        public long kd;
    }

    public record StoredFile(String contentType, byte[] data) { }

    /** A mail the server sent (no mail leaves this machine): the forgot-password text to an address. */
    public record Mail(String to, String text) { }

    /** A relation between members or from a member to rows: who blocked whom, who hid what... */
    public static final class Rel {
        private final Map<Integer, Set<Integer>> map = new HashMap<>();

        public boolean has(int a, int b) {
            return map.getOrDefault(a, Set.of()).contains(b);
        }

        public boolean add(int a, int b) {
            return map.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        }

        public boolean remove(int a, int b) {
            return map.getOrDefault(a, new HashSet<>()).remove(b);
        }

        public Set<Integer> of(int a) {
            return map.getOrDefault(a, Set.of());
        }

        public void clear(int a) {
            map.remove(a);
        }
    }

    /** Reference data (data.json): version, volts, items, countries with regions, tickers, ads, notices. */
    public final JsonObject data;
    public final Map<Integer, Member> members = new LinkedHashMap<>();
    public final Map<Integer, Post> posts = new TreeMap<>();
    public final Map<Integer, Comment> comments = new TreeMap<>();
    public final List<Heart> hearts = new ArrayList<>();
    public final Map<Integer, Note> notes = new TreeMap<>();
    public final List<History> history = new ArrayList<>();
    public final Map<Integer, Purchase> purchases = new TreeMap<>();
    public final List<Report> reports = new ArrayList<>();
    public final Map<String, StoredFile> files = new HashMap<>();
    public final List<Mail> mails = new ArrayList<>();
    /** Hashtag (lower case, without '#') to the feeds that use it. */
    public final Map<String, Set<Integer>> tagIndex = new HashMap<>();
    public final Rel blocks = new Rel(), favorites = new Rel(), hiddenPosts = new Rel(), reportedPosts = new Rel(),
            reportedComments = new Rel(), passes = new Rel(), chats = new Rel();
    /** Hearts plus comments a feed needs to enter the best list (category "bests"). */
    public int bestThreshold = 3;
    private int nextMember = 1, nextPost = 1, nextComment = 1, nextHeart = 1, nextNote = 1, nextBest = 1,
            nextPurchase = 1, nextFile = 1;

    public Store(JsonObject data) {
        this.data = data;
    }

    // ---- reference data ----

    public JsonArray ref(String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    JsonObject find(String key, String field, int value) {
        for (JsonElement e : ref(key)) {
            if (e.getAsJsonObject().get(field).getAsInt() == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject voltData(int voltCd) {
        return find("volts", "voltCd", voltCd);
    }

    public JsonObject item(int itemSeq) {
        return find("items", "itemSeq", itemSeq);
    }

    public JsonObject country(int countrySeq) {
        return find("countries", "countrySeq", countrySeq);
    }

    public JsonObject region(int regionSeq) {
        for (JsonElement c : ref("countries")) {
            for (JsonElement r : c.getAsJsonObject().getAsJsonArray("regions")) {
                if (r.getAsJsonObject().get("regionSeq").getAsInt() == regionSeq) {
                    return r.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ---- members ----

    public synchronized Member member(int mbrSeq) {
        return members.get(mbrSeq);
    }

    /** The member if he exists and is not deactivated, else null. */
    public synchronized Member activeMember(int mbrSeq) {
        Member m = members.get(mbrSeq);
        return m != null && m.active() ? m : null;
    }

    synchronized Member findActive(Predicate<Member> p) {
        return members.values().stream().filter(m -> m.active() && p.test(m)).findFirst().orElse(null);
    }

    /** Sign-up: a new member at stage 1 with email and pwd as given; null if an active member has that e-mail. */
    public synchronized Member signUp(String email, String pwd) {
        if (email != null && findActive(m -> email.equals(m.email)) != null) {
            return null;
        }
        Member m = new Member();
        m.mbrSeq = nextMember++;
        m.email = email;
        m.pwd = pwd;
        m.stage = 1;
        m.regDttm = now();
        for (String k : ALARM_KEYS) {
            m.alarm.addProperty(k, "Y");
        }
        members.put(m.mbrSeq, m);
        return m;
    }

    /**
     * A member with a completed profile (stage 2): nickname, gender, birth year, country and region, and a
     * generated profile picture. selfMegaphoneYN stays "N" until a self megaphone is made; firebaseChatUid is
     * left for the caller.
     */
    public synchronized Member addMember(String email, String pwd, String ninm, String gender, int birthYear,
                                         int countrySeq, int regionSeq) {
        Member m = signUp(email, pwd);
        if (m == null) {
            throw new IllegalArgumentException("e-mail taken: " + email);
        }
        m.ninm = ninm;
        m.gender = gender;
        m.age = birthYear;
        m.stage = 2;
        setLocation(m, String.valueOf(countrySeq), String.valueOf(regionSeq), false);
        String img = "p" + m.mbrSeq + ".png";
        putFile("profile", img, "image/png", FileArea.dot(0xFF3F7FBF, 48));
        addProfileImage(m.mbrSeq, img);
        return m;
    }

    /** Sets ctryCd/cityCd and their display names from the reference data, in Korean or English. */
    public synchronized void setLocation(Member m, String ctryCd, String cityCd, boolean ko) {
        if (ctryCd != null) {
            m.ctryCd = ctryCd;
            JsonObject c = country(parse(ctryCd));
            m.ctryCdNm = c == null ? null : c.get(ko ? "countryKo" : "countryEn").getAsString();
        }
        if (cityCd != null) {
            m.cityCd = cityCd;
            JsonObject r = region(parse(cityCd));
            m.cityCdNm = r == null ? null : r.get(ko ? "regionKo" : "regionEn").getAsString();
        }
    }

    public synchronized boolean nicknameTaken(String ninm, int exceptSeq) {
        return findActive(m -> m.mbrSeq != exceptSeq && ninm.equalsIgnoreCase(m.ninm)) != null;
    }

    /** Adds a profile picture (or finds the one with that name) and makes it the member's current img. */
    public synchronized Post addProfileImage(int mbrSeq, String img) {
        Post p = profileImages(mbrSeq).stream().filter(x -> x.img.equals(img)).findFirst().orElse(null);
        if (p == null) {
            p = newPost("profile", mbrSeq);
            p.img = img;
        }
        members.get(mbrSeq).img = img;
        return p;
    }

    /** The member's profile pictures, newest first. */
    public synchronized List<Post> profileImages(int mbrSeq) {
        return select(p -> p.kind.equals("profile") && p.regMbrSeq == mbrSeq && !p.deleted);
    }

    public synchronized boolean setDefaultProfileImage(int mbrSeq, int bbsSeq) {
        Post p = posts.get(bbsSeq);
        if (p == null || p.deleted || !p.kind.equals("profile") || p.regMbrSeq != mbrSeq) {
            return false;
        }
        members.get(mbrSeq).img = p.img;
        return true;
    }

    /** Deletes a profile picture of the member; the current one is refused. */
    public synchronized boolean deleteProfileImage(int mbrSeq, int bbsSeq) {
        Post p = posts.get(bbsSeq);
        if (p == null || p.deleted || !p.kind.equals("profile") || p.regMbrSeq != mbrSeq
                || p.img.equals(members.get(mbrSeq).img)) {
            return false;
        }
        p.deleted = true;
        return true;
    }

    /** Brings the live counters and flags of a member up to date and returns him. */
    public synchronized Member refresh(Member m) {
        m.feedCount = (int) posts.values().stream()
                .filter(p -> p.kind.equals("feed") && !p.deleted && p.regMbrSeq == m.mbrSeq).count();
        m.commentCount = (int) comments.values().stream().filter(c -> !c.deleted && c.mbrSeq == m.mbrSeq).count();
        m.heartCount = (int) hearts.stream().filter(h -> {
            Post p = posts.get(h.bbsSeq);
            return !p.deleted && p.regMbrSeq == m.mbrSeq;
        }).count();
        LocalDate today = LocalDate.now();
        boolean vip = m.vipForever || (m.vipUntil != null && today.isBefore(m.vipUntil));
        m.itemPremium = vip ? "Y" : "N";
        m.itemPremiumDday = !vip ? 0 : m.vipForever ? VIP_FOREVER_DAYS : ChronoUnit.DAYS.between(today, m.vipUntil);
        if (m.ForgotPwd == null) {
            m.ForgotPwd = "";
        }
        return m;
    }

    public synchronized void deactivate(int mbrSeq) {
        Member m = members.get(mbrSeq);
        m.tmntYn = "Y";
        chats.clear(mbrSeq);
    }

    public synchronized boolean presence(int mbrSeq) {
        Member m = members.get(mbrSeq);
        return m != null && m.active() && System.currentTimeMillis() - m.lastSeen < PRESENCE_MILLIS;
    }

    public synchronized boolean blockedEither(int a, int b) {
        return blocks.has(a, b) || blocks.has(b, a);
    }

    /** Blocks a member for another one; false for oneself or an unknown member. */
    public synchronized boolean block(int mbrSeq, int tgtMbrSeq) {
        if (mbrSeq == tgtMbrSeq || !members.containsKey(tgtMbrSeq)) {
            return false;
        }
        blocks.add(mbrSeq, tgtMbrSeq);
        favorites.remove(mbrSeq, tgtMbrSeq);
        return true;
    }

    /** Records that two members have a conversation (GET /member/chat/exist/... answers "true" from then on). */
    public synchronized void addChat(int a, int b) {
        chats.add(a, b);
        chats.add(b, a);
    }

    /** Age band 1..6 of a birth year: under 20, 20s, 30s, 40s, 50s, 60 and over; 0 when unset. */
    public static int ageBand(int birthYear) {
        if (birthYear <= 0) {
            return 0;
        }
        int age = Year.now().getValue() - birthYear;
        return age < 20 ? 1 : Math.min(6, age / 10);
    }

    // ---- posts: feeds, megaphones, profile pictures ----

    private Post newPost(String kind, int mbrSeq) {
        Post p = new Post();
        p.bbsSeq = nextPost++;
        p.kind = kind;
        p.regMbrSeq = mbrSeq;
        p.regDttm = now();
        posts.put(p.bbsSeq, p);
        return p;
    }

    public synchronized Post post(int bbsSeq) {
        return posts.get(bbsSeq);
    }

    /** Posts matching a filter, newest first. */
    public synchronized List<Post> select(Predicate<Post> filter) {
        return posts.values().stream().filter(filter)
                .sorted(Comparator.comparingInt((Post p) -> p.bbsSeq).reversed()).collect(Collectors.toList());
    }

    /**
     * Whether a viewer may see a post in lists: not deleted, the author active and not blocked either way,
     * not hidden or reported by the viewer.
     */
    public synchronized boolean canSee(int viewer, Post p) {
        Member author = members.get(p.regMbrSeq);
        return !p.deleted && author != null && author.active() && !blockedEither(viewer, p.regMbrSeq)
                && !hiddenPosts.has(viewer, p.bbsSeq) && !reportedPosts.has(viewer, p.bbsSeq);
    }

    /** Feeds a viewer may see that match a filter, newest first. */
    public synchronized List<Post> feeds(int viewer, Predicate<Post> filter) {
        return select(p -> p.kind.equals("feed") && canSee(viewer, p) && filter.test(p));
    }

    public synchronized Post createFeed(int mbrSeq, String cont, String img, String ctg2) {
        Post p = newPost("feed", mbrSeq);
        p.cont = cont == null ? "" : cont;
        p.img = img == null ? "" : img;
        p.ctg2 = ctg2 == null || ctg2.isEmpty() ? "selfie" : ctg2;
        indexTags(p);
        return p;
    }

    /** The author edits a feed; null arguments keep the old value. */
    public synchronized boolean modifyFeed(int mbrSeq, int bbsSeq, String cont, String img, String ctg2) {
        Post p = posts.get(bbsSeq);
        if (p == null || p.deleted || !p.kind.equals("feed") || p.regMbrSeq != mbrSeq) {
            return false;
        }
        if (cont != null) {
            p.cont = cont;
        }
        if (img != null) {
            p.img = img;
            p.imgVotes.keySet().retainAll(p.images());
        }
        if (ctg2 != null && !ctg2.isEmpty()) {
            p.ctg2 = ctg2;
        }
        indexTags(p);
        return true;
    }

    /** The author soft-deletes a feed or megaphone. */
    public synchronized boolean deletePost(int mbrSeq, int bbsSeq) {
        Post p = posts.get(bbsSeq);
        if (p == null || p.deleted || p.regMbrSeq != mbrSeq) {
            return false;
        }
        p.deleted = true;
        indexTags(p);
        return true;
    }

    private void indexTags(Post p) {
        for (String t : p.tags) {
            tagIndex.getOrDefault(t.toLowerCase(), new HashSet<>()).remove(p.bbsSeq);
        }
        List<String> tags = new ArrayList<>();
        if (!p.deleted) {
            Matcher m = HASHTAG.matcher(p.cont);
            while (m.find()) {
                tags.add(m.group(1));
                tagIndex.computeIfAbsent(m.group(1).toLowerCase(), k -> new HashSet<>()).add(p.bbsSeq);
            }
        }
        p.tags = tags;
    }

    public synchronized Set<Integer> tagged(String tag) {
        return tagIndex.getOrDefault(tag.toLowerCase(), Set.of());
    }

    public synchronized boolean hearted(int mbrSeq, int bbsSeq) {
        return hearts.stream().anyMatch(h -> h.mbrSeq == mbrSeq && h.bbsSeq == bbsSeq);
    }

    public synchronized int heartCount(int bbsSeq) {
        return (int) hearts.stream().filter(h -> h.bbsSeq == bbsSeq).count();
    }

    /** Toggles a member's heart on a feed; true if it is now hearted. Notifies the author of a new heart. */
    public synchronized boolean toggleHeart(int mbrSeq, int bbsSeq) {
        if (hearts.removeIf(h -> h.mbrSeq == mbrSeq && h.bbsSeq == bbsSeq)) {
            return false;
        }
        Heart h = new Heart();
        h.seq = nextHeart++;
        h.mbrSeq = mbrSeq;
        h.bbsSeq = bbsSeq;
        h.regDttm = now();
        hearts.add(h);
        Post p = posts.get(bbsSeq);
        notify(p.regMbrSeq, mbrSeq, 1, p);
        checkBest(p);
        return true;
    }

    private void checkBest(Post p) {
        if (p.bestSeq == 0 && p.kind.equals("feed") && heartCount(p.bbsSeq) + commentCount(p.bbsSeq) >= bestThreshold) {
            p.bestSeq = nextBest++;
            p.bestRegDttm = now();
        }
    }

    /** Puts a feed on the best list now, whatever its counts. */
    public synchronized void makeBest(int bbsSeq) {
        Post p = posts.get(bbsSeq);
        if (p.bestSeq == 0) {
            p.bestSeq = nextBest++;
            p.bestRegDttm = now();
        }
    }

    /** Whether a multi-image selfie vote or a like/hate vote is offered on this feed. */
    public static boolean votable(Post p) {
        return p.kind.equals("feed") && "selfie".equals(p.ctg2) && !p.images().isEmpty();
    }

    /**
     * One vote per member and feed, never by the author: voteResult "Y"/"N" (like/hate, single image) or
     * voteImgNm (one of the feed's images). Notifies the author.
     */
    public synchronized boolean vote(int mbrSeq, int bbsSeq, String voteResult, String voteImgNm) {
        Post p = posts.get(bbsSeq);
        if (p == null || p.deleted || !votable(p) || p.regMbrSeq == mbrSeq || p.voters.contains(mbrSeq)) {
            return false;
        }
        if (voteImgNm != null && !voteImgNm.isEmpty()) {
            if (!p.images().contains(voteImgNm)) {
                return false;
            }
            p.imgVotes.merge(voteImgNm, 1, Integer::sum);
        } else if ("Y".equals(voteResult)) {
            p.likeCnt++;
        } else if ("N".equals(voteResult)) {
            p.hateCnt++;
        } else {
            return false;
        }
        p.voters.add(mbrSeq);
        notify(p.regMbrSeq, mbrSeq, 3, p);
        return true;
    }

    public synchronized boolean voted(int mbrSeq, int bbsSeq) {
        Post p = posts.get(bbsSeq);
        return p != null && (p.voters.contains(mbrSeq) || (p.regMbrSeq == mbrSeq && votable(p)));
    }

    public synchronized boolean hidePost(int mbrSeq, int bbsSeq) {
        if (!posts.containsKey(bbsSeq)) {
            return false;
        }
        hiddenPosts.add(mbrSeq, bbsSeq);
        return true;
    }

    /** Records a report on a feed, megaphone or comment (kind feed|megaphone|comment) and hides it from the reporter. */
    public synchronized boolean report(int mbrSeq, String kind, int seq, long kd, String memo) {
        if (kind.equals("comment") ? !comments.containsKey(seq) : !posts.containsKey(seq)) {
            return false;
        }
        Report r = new Report();
        r.mbrSeq = mbrSeq;
        r.kind = kind;
        r.seq = seq;
        r.kd = kd;
        r.memo = memo;
        r.regDttm = now();
        reports.add(r);
        (kind.equals("comment") ? reportedComments : reportedPosts).add(mbrSeq, seq);
        return true;
    }

    // ---- comments ----

    public synchronized Comment addComment(int mbrSeq, int bbsSeq, String cont) {
        Post p = posts.get(bbsSeq);
        if (p == null || p.deleted) {
            return null;
        }
        Comment c = new Comment();
        c.cmtSeq = nextComment++;
        c.bbsSeq = bbsSeq;
        c.mbrSeq = mbrSeq;
        c.cont = cont == null ? "" : cont;
        c.regDttm = now();
        comments.put(c.cmtSeq, c);
        notify(p.regMbrSeq, mbrSeq, 2, p);
        checkBest(p);
        return c;
    }

    public synchronized boolean modifyComment(int mbrSeq, int cmtSeq, String cont) {
        Comment c = comments.get(cmtSeq);
        if (c == null || c.deleted || c.mbrSeq != mbrSeq || cont == null) {
            return false;
        }
        c.cont = cont;
        return true;
    }

    public synchronized boolean deleteComment(int mbrSeq, int cmtSeq) {
        Comment c = comments.get(cmtSeq);
        if (c == null || c.deleted || c.mbrSeq != mbrSeq) {
            return false;
        }
        c.deleted = true;
        return true;
    }

    /** Comments of a feed a viewer may see, oldest first. */
    public synchronized List<Comment> comments(int viewer, int bbsSeq) {
        return comments.values().stream().filter(c -> c.bbsSeq == bbsSeq && !c.deleted
                && members.get(c.mbrSeq).active() && !blockedEither(viewer, c.mbrSeq)
                && !reportedComments.has(viewer, c.cmtSeq)).collect(Collectors.toList());
    }

    public synchronized int commentCount(int bbsSeq) {
        return (int) comments.values().stream().filter(c -> c.bbsSeq == bbsSeq && !c.deleted).count();
    }

    public synchronized boolean commented(int mbrSeq, int bbsSeq) {
        return comments.values().stream().anyMatch(c -> c.bbsSeq == bbsSeq && !c.deleted && c.mbrSeq == mbrSeq);
    }

    // ---- megaphones ----

    /** A megaphone of a member: ctg2 null (picture under megaphone/) or "self" (self-introduction, profile picture). */
    public synchronized Post createMegaphone(int mbrSeq, String cont, String img, String voice, String ctg2) {
        Post p = newPost("megaphone", mbrSeq);
        p.cont = cont == null ? "" : cont;
        p.img = img == null ? "" : img;
        p.voice = voice == null || voice.isEmpty() ? null : voice;
        p.ctg2 = ctg2;
        if ("self".equals(ctg2)) {
            members.get(mbrSeq).selfMegaphoneYN = "Y";
        }
        return p;
    }

    /**
     * The viewer's megaphone deck, newest first, at most 50: visible megaphones not passed, matching the
     * filters (ctryCd, ctryFg L/O/B, genderFg M/F/B, schAge "1,2,.." age bands). When every match has been
     * passed, the viewer's passes are forgotten and the deck starts over.
     */
    public synchronized List<Post> megaphoneDeck(int viewer, JsonObject filters) {
        Member me = members.get(viewer);
        String ctryCd = str(filters, "ctryCd", me == null ? null : me.ctryCd);
        String ctryFg = str(filters, "ctryFg", "");
        String genderFg = str(filters, "genderFg", "");
        Set<Integer> bands = new HashSet<>();
        for (String s : str(filters, "schAge", "").split(",")) {
            if (!s.isBlank()) {
                bands.add(parse(s));
            }
        }
        List<Post> all = select(p -> {
            if (!p.kind.equals("megaphone") || !canSee(viewer, p)) {
                return false;
            }
            Member a = members.get(p.regMbrSeq);
            boolean sameCountry = ctryCd != null && ctryCd.equals(a.ctryCd);
            return (!ctryFg.equals("L") || sameCountry) && (!ctryFg.equals("O") || !sameCountry)
                    && (!(genderFg.equals("M") || genderFg.equals("F")) || genderFg.equals(a.gender))
                    && (bands.isEmpty() || bands.contains(ageBand(a.age)));
        });
        List<Post> fresh = all.stream().filter(p -> !passes.has(viewer, p.bbsSeq)).collect(Collectors.toList());
        if (fresh.isEmpty()) {
            passes.clear(viewer);
            fresh = all;
        }
        return fresh.subList(0, Math.min(50, fresh.size()));
    }

    /** A member's newest megaphone the viewer may see, or null. */
    public synchronized Post latestMegaphone(int viewer, int authorSeq) {
        return select(p -> p.kind.equals("megaphone") && p.regMbrSeq == authorSeq && canSee(viewer, p))
                .stream().findFirst().orElse(null);
    }

    // ---- volts, VIP, purchases ----

    private History addHistory(int mbrSeq, String cl, int qty, String memo, int prcKrw, float prcUsd) {
        History h = new History();
        h.mbrSeq = mbrSeq;
        h.cl = cl;
        h.qty = qty;
        h.memo = memo;
        h.regDttm = now();
        h.prcKrw = prcKrw;
        h.prcUsd = prcUsd;
        history.add(h);
        return h;
    }

    /** The member's ledger rows, newest first. */
    public synchronized List<History> history(int mbrSeq) {
        List<History> rows = history.stream().filter(h -> h.mbrSeq == mbrSeq).collect(Collectors.toList());
        Collections.reverse(rows);
        return rows;
    }

    public synchronized void addVolts(int mbrSeq, int qty, String memo) {
        members.get(mbrSeq).voltCount += qty;
        addHistory(mbrSeq, "+", qty, memo, 0, 0);
    }

    /** Spends volts if the balance allows it. */
    public synchronized boolean spendVolts(int mbrSeq, int qty, String memo) {
        Member m = members.get(mbrSeq);
        if (qty < 0 || m.voltCount < qty) {
            return false;
        }
        m.voltCount -= qty;
        addHistory(mbrSeq, "-", qty, memo, 0, 0);
        return true;
    }

    /** Grants or extends VIP by some months (0 = without end) and writes a ticket row (cl null). */
    public synchronized void grantVip(int mbrSeq, int months, String memo, int prcKrw, float prcUsd) {
        Member m = members.get(mbrSeq);
        if (months <= 0) {
            m.vipForever = true;
        } else {
            LocalDate today = LocalDate.now();
            LocalDate from = m.vipUntil != null && m.vipUntil.isAfter(today) ? m.vipUntil : today;
            m.vipUntil = from.plusMonths(months);
        }
        addHistory(mbrSeq, null, months, memo, prcKrw, prcUsd);
    }

    /** A pending purchase of an active item, or null for an unknown item. */
    public synchronized Purchase requestBuy(int mbrSeq, int itemSeq) {
        JsonObject item = item(itemSeq);
        if (item == null || !"Y".equals(item.get("useYn").getAsString())) {
            return null;
        }
        Purchase p = new Purchase();
        p.seq = nextPurchase++;
        p.mbrSeq = mbrSeq;
        p.itemSeq = itemSeq;
        p.regDttm = now();
        purchases.put(p.seq, p);
        return p;
    }

    /**
     * Completes the member's pending purchase once and grants the item: a volt pack adds itemQty volts, a VIP
     * ticket itemPeriod months. The receipt must be for the item that was requested (its store productId, or
     * in the legacy form the key-encoded itemSeq), and an order number completes one purchase only.
     */
    public synchronized boolean completeBuy(int mbrSeq, int seq, String orderNo, String purchaseToken,
                                            String productId, String itemSeq, boolean ko) {
        Purchase p = purchases.get(seq);
        if (p == null || p.mbrSeq != mbrSeq || p.done) {
            return false;
        }
        JsonObject item = item(p.itemSeq);
        boolean forItem = productId != null ? productId.equals(item.get("productId").getAsString())
                : itemSeq != null && String.valueOf(p.itemSeq).equals(MemberApi.keyDec(itemSeq));
        if (!forItem) {
            return false;
        }
        for (Purchase q : purchases.values()) {
            if (q.done && q.orderNo != null && q.orderNo.equals(orderNo)) {
                return false;
            }
        }
        p.done = true;
        p.orderNo = orderNo;
        p.purchaseToken = purchaseToken;
        p.productId = productId;
        String name = item.get(ko ? "itemNameKo" : "itemNameEn").getAsString();
        if (item.get("itemType").getAsInt() == 2) {
            grantVip(mbrSeq, item.get("itemPeriod").getAsInt(), name, item.get("prcKrw").getAsInt(),
                    item.get("prcUsd").getAsFloat());
        } else {
            addVolts(mbrSeq, item.get("itemQty").getAsInt(), name);
        }
        return true;
    }

    /** The free VIP ticket (one month), once per member. */
    public synchronized boolean provideGift(int mbrSeq, String memo) {
        Member m = members.get(mbrSeq);
        if (m.gifted) {
            return false;
        }
        m.gifted = true;
        grantVip(mbrSeq, 1, memo, 0, 0);
        return true;
    }

    /** The review reward (volt code 201), once per member. */
    public synchronized boolean reviewReward(int mbrSeq, int qty, String memo) {
        Member m = members.get(mbrSeq);
        if (m.reviewed) {
            return false;
        }
        m.reviewed = true;
        addVolts(mbrSeq, qty, memo);
        return true;
    }

    // ---- notifications ----

    /** A notification for the author of a post when another member hearts (1), comments (2) or votes (3). */
    private void notify(int to, int actor, int type, Post p) {
        if (to == actor) {
            return;
        }
        Note n = new Note();
        n.seq = nextNote++;
        n.mbrSeq = to;
        n.notiType = type;
        n.bbsSeq = p.bbsSeq;
        n.bbsImg = p.images().isEmpty() ? "" : p.images().get(0);
        n.actMbrSeq = actor;
        n.actMbrNickName = members.get(actor).ninm;
        n.regDttm = now();
        JsonObject texts = data.getAsJsonObject("texts").getAsJsonObject(type == 1 ? "heart" : type == 2 ? "comment" : "vote");
        n.notiMsgKo = texts.get("ko").getAsString();
        n.notiMsgEn = texts.get("en").getAsString();
        notes.put(n.seq, n);
    }

    /** The member's notifications, newest first. */
    public synchronized List<Note> notifications(int mbrSeq) {
        List<Note> rows = notes.values().stream().filter(n -> n.mbrSeq == mbrSeq).collect(Collectors.toList());
        Collections.reverse(rows);
        return rows;
    }

    // ---- files ----

    public synchronized void putFile(String folder, String name, String contentType, byte[] bytes) {
        files.put(folder + "/" + name, new StoredFile(contentType, bytes));
    }

    public synchronized StoredFile file(String folder, String name) {
        return files.get(folder + "/" + name);
    }

    /** Stores an upload under a new unique name that keeps the extension; returns that name. */
    public synchronized String saveUpload(String folder, String fileName, String contentType, byte[] bytes) {
        String ext = "";
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0) {
            ext = fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        }
        String name = folder + "_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + "_" + nextFile++ + ext;
        putFile(folder, name, FileArea.contentType(name, contentType), bytes);
        return name;
    }

    // ---- small helpers ----

    static int parse(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }
}
