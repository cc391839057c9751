/*
 * Keeps a local SQLite cache in one app-private database: feed posts, notices, tickers, vote
 * counts, volt entries, advertising texts, member records, one country code per member and a
 * megaphone history. The constructor opens the database, creates the four base tables, applies the
 * schema migrations that come after the stored version and then stamps version 13. Every other
 * method works through the mDB connection opened there. Each save method inserts with conflicts
 * ignored and updates by key when the insert returns -1. Each query method closes its cursor
 * before it returns.
 */
package com.ralbetor.rdchat.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralbetor.rdchat.models.Advertising;
import com.ralbetor.rdchat.models.Bbs;
import com.ralbetor.rdchat.models.Megaphone;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.VoltData;
import com.ralbetor.rdchat.models.Vote;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps no rows in memory, so every call reads or writes the database directly and sees the latest
 * committed state.
 */
public class DatabaseHelper {

	/**
	 * Single connection shared by all methods. It is null when opening failed in the constructor,
	 * and no table exists in that case.
	 */
	private SQLiteDatabase mDB;
	private Context mContext;

	protected static final String PASSWORD_SECRET = "1234567890";

	private static final String DATABASE_NAME = "SOME";
	/**
	 * Written by setVersion once every migration has run. It is one above the highest migration
	 * case, so a database already at 13 reaches default and changes nothing.
	 */
	private static final int DATABASE_VERSION = 13;

	private static final String TABLE_MEMBER = "member";
	private static final String TABLE_BBS_FEED = "bbs_feed";
	private static final String TABLE_BBS_NOTICE = "bbs_notice";
	private static final String TABLE_BBS_TICKER = "bbs_ticker";
	private static final String TABLE_BBS_VOTE = "vote";
	private static final String TABLE_VOLT = "volt";
	private static final String TABLE_LOCATION = "location";
	private static final String TABLE_MEGAPHONE_HISTORY = "megaphone_history";
	private static final String TABLE_ADVERTISING = "advertising";

	private static final String CREATE_TABLE_MEMBER = "create table if not exists " + TABLE_MEMBER +
			"(mbr_seq integer primary key, ninm text, age integer, gender text, ctry_cd integer, city_cd integer, google_token text, facebook_token text, gcm text, img text, interest text, facebook_id text, ctry_cd_nm text, city_cd_nm text);";
	private static final String CREATE_TABLE_BBS_TICKER = "create table if not exists " + TABLE_BBS_TICKER +
			"(bbs_seq integer primary key , titl text , cont text , reg_dttm text , img text);";
	private static final String CREATE_TABLE_BBS_FEED = "create table if not exists " + TABLE_BBS_FEED +
			"(bbs_seq integer primary key , ctg1 text , ctg2 text , titl text , cont text , reg_dttm text , reg_mbr_seq integer , del_yn text , img text , heart_cnt integer , heart_yn text, cmt_cnt integer, profile_img text, ninm text);";
	private static final String CREATE_TABLE_BBS_NOTICE = "create table if not exists " + TABLE_BBS_NOTICE +
			"(bbs_seq integer primary key , titl text , cont text , reg_dttm text , img text);";
	private static final String CREATE_TABLE_VOLT = "create table if not exists " + TABLE_VOLT
			+ "(volt_cd integer primary key, titl  text, volt_qty integer);";
	/**
	 * Schema from migration case 6, where vote_img_nm alone is the key, so one image name can hold
	 * only one row across all posts.
	 */
	private static final String CREATE_TABLE_VOTE = "create table if not exists " + TABLE_BBS_VOTE
			+ "(bbs_seq integer, vote_img_nm text primary key, vote_cnt integer);";
	/**
	 * Replacement schema from case 12. The composite key lets each post keep its own row for the
	 * same image name, and saveFeedVote and updateVoteCnt match on that pair.
	 */
	private static final String CREATE_TABLE_VOTE_NEW = "create table if not exists " + TABLE_BBS_VOTE
			+ "(bbs_seq integer, vote_img_nm text, vote_cnt integer, primary key(bbs_seq, vote_img_nm));";
	private static final String DROP_TABLE_VOTE = "drop table " + TABLE_BBS_VOTE;
	private static final String CREATE_TABLE_LOCATION = "create table if not exists " + TABLE_LOCATION
			+ "(mbr_seq integer primary key, ctry_cd text);";
	private static final String CREATE_TABLE_MEGAPHONE_HISTORY = "create table if not exists " + TABLE_MEGAPHONE_HISTORY
			+ "(seq integer primary key autoincrement, bbs_seq integer, mbr_seq integer,"
			+ "ctg1 text, ctg2 text, ctry_cd text, city_cd text, ctry_cd_nm text, city_cd_nm text, cont text ,img text, ninm text, voice text, kd text, memo text, folder text);";
	private static final String CREATE_TABLE_ADVERTISING = "create table if not exists " + TABLE_ADVERTISING
			+ "(ad_seq integer primary key, ad_comment_ko text, ad_comment_en text, reg_dttm text);";
	/**
	 * Each ALTER fails if the column already exists, so each one must run exactly once; the
	 * version switch in the constructor ensures this.
	 */
	private static final String ADD_BBS_TICKER_LINK = "alter table bbs_ticker add link text;";
	private static final String ADD_BBS_FEED_CMT_YN = "alter table bbs_feed add cmt_yn text;";
	private static final String ADD_BBS_FEED_NOTI_YN = "alter table bbs_feed add noti_yn text;";
	private static final String ADD_BBS_FEED_VOTE_YN = "alter table bbs_feed add vote_yn text;";
	private static final String ADD_BBS_FEED_LIKE_CNT = "alter table bbs_feed add like_cnt integer; ";
	private static final String ADD_BBS_FEED_HATE_CNT = "alter table bbs_feed add hate_cnt integer; ";
	private static final String ADD_BBS_FEED_VOTE_POSSIBLE_YN = "alter table bbs_feed add vote_possible_yn text;";
	private static final String ADD_MEMBER_SELF_MEGAPHONE_YN = "alter table member add self_megaphone_yn text;";

	public DatabaseHelper( Context context )
	{
		mContext = context;
		try {
			// MODE_PRIVATE keeps the database file private to the app.
			mDB = mContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		} catch( SQLiteException e ) {
			// On failure the constructor returns early, with no tables and no version stamp.
			mDB = null;
			return;
		}

		// The base tables are created before the migrations because several migration steps alter
		// them. Because of "if not exists", this is a no-op on later starts.
		mDB.execSQL(CREATE_TABLE_MEMBER);
		mDB.execSQL(CREATE_TABLE_BBS_FEED);
		mDB.execSQL(CREATE_TABLE_BBS_NOTICE);
		mDB.execSQL(CREATE_TABLE_BBS_TICKER);

		try {
			// Cases fall through so every migration after the stored version is applied in order.
			switch (mDB.getVersion()) {
			// A fresh database reports version 0 and takes the full path from here. For example, a
			// stored version of 10 runs only the steps for cases 10, 11 and 12 and then falls into
			// default.
			case 0:
			case 1:
				mDB.execSQL(ADD_BBS_TICKER_LINK);
			case 2:
				mDB.execSQL(CREATE_TABLE_VOLT);
			case 3:
				mDB.execSQL(ADD_BBS_FEED_CMT_YN);
			case 4:
				mDB.execSQL(ADD_BBS_FEED_NOTI_YN);
			case 5:
				mDB.execSQL(ADD_BBS_FEED_VOTE_YN);
				mDB.execSQL(ADD_BBS_FEED_LIKE_CNT);
				mDB.execSQL(ADD_BBS_FEED_HATE_CNT);
			case 6:
				mDB.execSQL(CREATE_TABLE_VOTE);
			case 7:
				mDB.execSQL(ADD_BBS_FEED_VOTE_POSSIBLE_YN);
			case 8:
				mDB.execSQL(CREATE_TABLE_ADVERTISING);
			case 9:
				mDB.execSQL(CREATE_TABLE_LOCATION);
			case 10:
				mDB.execSQL(CREATE_TABLE_MEGAPHONE_HISTORY);
			case 11:
				mDB.execSQL(ADD_MEMBER_SELF_MEGAPHONE_YN);
			case 12:
				// Dropping the table discards every stored vote row; counts reappear only as
				// saveFeedVote writes them again under the composite key.
				mDB.execSQL(DROP_TABLE_VOTE);
				mDB.execSQL(CREATE_TABLE_VOTE_NEW);
			default:
				break;

			}

			// Reached only if every statement succeeded. After a SQLException the stored version
			// is unchanged, so the next construction starts the switch again from the same case.
			mDB.setVersion(DATABASE_VERSION);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upserts a feed post by bbs_seq and returns the row id from a fresh insert or the number of
	 * rows updated. For example, a new post 42 returns 42 because an integer primary key is the
	 * row id, and an existing one returns 1. Columns not put here, such as ctg1, ctg2 and del_yn,
	 * keep their stored values on update.
	 */
	public int saveFeed(Bbs bbs) {
		int ret = -1;
		ContentValues values = new ContentValues();
		values.put("bbs_seq", bbs.getBbsSeq());
		values.put("titl", bbs.getTitl());
		values.put("cont", bbs.getCont());
		values.put("img", bbs.getImg());
		values.put("reg_dttm", bbs.getRegDttm());
		values.put("reg_mbr_seq", bbs.getRegMbrSeq());
		values.put("cmt_yn", bbs.getCmtYn());
		values.put("cmt_cnt", bbs.getCmtCnt());
		values.put("ninm", bbs.getNinm());
		values.put("profile_img", bbs.getProfileImg());
		values.put("heart_yn", bbs.getHeartYn());
		values.put("heart_cnt", bbs.getHeartCnt());
		values.put("noti_yn", bbs.getNotiYn());
		values.put("vote_yn", bbs.getVoteYn());
		values.put("like_cnt", bbs.getLikeCnt());
		values.put("hate_cnt", bbs.getHateCnt());
		values.put("vote_possible_yn", bbs.getVotePossibleYn());

		// CONFLICT_IGNORE makes the insert return -1 instead of throwing when bbs_seq already
		// exists, and that -1 is the signal to update below.
		ret = (int) mDB.insertWithOnConflict(TABLE_BBS_FEED, null, values, SQLiteDatabase.CONFLICT_IGNORE);

		if (ret == -1) {
			ret = mDB.update(TABLE_BBS_FEED, values, "bbs_seq = ?", new String[] { Integer.toString(bbs.getBbsSeq()) } );
		}

		return ret;
	}

	/**
	 * Upserts one vote row keyed by the pair (bbs_seq, vote_img_nm). Because that key is not an
	 * integer primary key, a fresh insert returns the table's implicit row id, not bbs_seq.
	 */
	public int saveFeedVote(Vote vote) {
		
		int ret = -1;
		ContentValues values = new ContentValues();
		values.put("bbs_seq", vote.getBbsSeq());
		values.put("vote_img_nm", vote.getVoteImgNm());
		values.put("vote_cnt", vote.getVoteCnt());

		ret = (int) mDB.insertWithOnConflict(TABLE_BBS_VOTE, null, values, SQLiteDatabase.CONFLICT_IGNORE);

		if (ret == -1) {
			ret = mDB.update(TABLE_BBS_VOTE, values, "bbs_seq = ? and vote_img_nm =  ?", new String[] { Integer.toString(vote.getBbsSeq()), vote.getVoteImgNm() } );
		}
		
		return ret;
	}

	/**
	 * Returns only the counters and flags of a post (hearts, comments, votes, likes, hates). Other
	 * Bbs fields are left unset, and the result is null when no row matches.
	 */
	public Bbs loadFeed(int bbs_seq) {
		int count;
		String sWhere = "bbs_seq = ?";

		Cursor cursor = mDB.query(TABLE_BBS_FEED, new String[] {
				"bbs_seq", "heart_yn", "heart_cnt", "cmt_yn", "cmt_cnt" , "vote_yn", "like_cnt", "hate_cnt"
		}, sWhere, new String[] { Integer.toString(bbs_seq) }, null, null, null, null);

		count = cursor.getCount();
		cursor.moveToFirst();

		Bbs bbs = new Bbs();
		// Since bbs_seq is the primary key, the count is 0 or 1.
		if (count == 1) {
			bbs.setBbsSeq(cursor.getInt((cursor.getColumnIndex( "bbs_seq"))));
			bbs.setHeartYn((cursor.getString(cursor.getColumnIndex( "heart_yn"))));
			bbs.setHeartCnt((cursor.getInt(cursor.getColumnIndex( "heart_cnt"))));
			bbs.setCmtYn((cursor.getString(cursor.getColumnIndex( "cmt_yn"))));
			bbs.setCmtCnt((cursor.getInt(cursor.getColumnIndex( "cmt_cnt"))));
			bbs.setVoteYn((cursor.getString(cursor.getColumnIndex( "vote_yn"))));
			bbs.setLikeCnt((cursor.getInt(cursor.getColumnIndex("like_cnt"))));
			bbs.setHateCnt((cursor.getInt(cursor.getColumnIndex("hate_cnt"))));
		} else {
			bbs = null;
		}

		cursor.close();
		return bbs;

	}

	/**
	 * Always marks the post as hearted and stores the count the caller already computed. Returns 0
	 * when no row has that bbs_seq, and it never inserts.
	 */
	public int updateHeartCount(Bbs bbs) {
		int ret;
		ContentValues values = new ContentValues();
		values.put("heart_yn", "Y");
		values.put("heart_cnt", bbs.getHeartCnt());
		ret = mDB.update(TABLE_BBS_FEED, values, " bbs_seq = ?", new String[] { Integer.toString( bbs.getBbsSeq()) });
		return ret;
	}
	
	/**
	 * Sets only the vote_yn flag to Y and returns the number of rows changed, 0 or 1.
	 */
	public int updateVoteYn(Bbs bbs) {
		int ret;
		ContentValues values = new ContentValues();
		values.put("vote_yn", "Y");
		ret = mDB.update(TABLE_BBS_FEED, values, " bbs_seq = ?", new String[] { Integer.toString(bbs.getBbsSeq()) });
		return ret;
	}

	/**
	 * Changes only vote_cnt for an existing (bbs_seq, vote_img_nm) pair. Unlike saveFeedVote it
	 * never inserts, so a missing pair returns 0.
	 */
	public int updateVoteCnt(Vote vote) {
		int ret;
		ContentValues values = new ContentValues();
		values.put("vote_cnt", vote.getVoteCnt());
		ret = mDB.update(TABLE_BBS_VOTE, values, " bbs_seq = ? and vote_img_nm = ?", new String[] { Integer.toString( vote.getBbsSeq()), vote.getVoteImgNm() });	
		
		return ret;
	}

	/**
	 * Returns the number of rows removed, 0 when the post is not cached.
	 */
	public int deleteFeed(int bbs_seq) {
		return mDB.delete(TABLE_BBS_FEED, "bbs_seq=?", new String[] { Integer.toString(bbs_seq) });
	}

	/**
	 * Upserts a member by mbr_seq with the same insert-then-update logic as saveFeed.
	 * self_megaphone_yn is a column that only exists after migration case 11.
	 */
	public int saveMember(Member mbr) {
		int ret = -1;
		ContentValues values = new ContentValues();
		values.put("mbr_seq", mbr.getMbrSeq());
		values.put("ninm", mbr.getNinm());
		values.put("age", mbr.getAge());
		values.put("gender", mbr.getGender());
		values.put("ctry_cd", mbr.getCtryCd());
		values.put("city_cd", mbr.getCityCd());
		values.put("google_token", mbr.getGoogleToken());
		values.put("facebook_token", mbr.getFacebookToken());
		values.put("facebook_id", mbr.getFacebookId());
		values.put("gcm", mbr.getGcm());
		values.put("img", mbr.getImg());
		values.put("interest", mbr.getInterest()); 
		values.put("ctry_cd_nm", mbr.getCtryCdNm());
		values.put("city_cd_nm", mbr.getCityCdNm());
		values.put("self_megaphone_yn", mbr.getSelfMegaphoneYN());

		ret = (int) mDB.insertWithOnConflict(TABLE_MEMBER, null, values, SQLiteDatabase.CONFLICT_IGNORE);

		if (ret == -1) {
			ret = mDB.update(TABLE_MEMBER, values, "mbr_seq = ?", new String[] { Integer.toString( mbr.getMbrSeq()) });
		}

		return ret;
	}

	public Member loadMember(int mbr_seq) {
		int count;
		String sWhere = "mbr_seq = ?";

		Cursor cursor = mDB.query(TABLE_MEMBER, new String[] {
				"mbr_seq", "email", "pwd"
		}, sWhere, new String[] { Integer.toString(mbr_seq) }, null, null, null, null);
		count = cursor.getCount();
		cursor.moveToFirst();

		Member mbr = new Member();
		if (count == 1) {
			mbr = new Member(cursor.getInt(0),cursor.getString(1),cursor.getString(1));
		} else {
			mbr = null;
		}
		cursor.close();
		return mbr;

	}

	/**
	 * Removes every cached post by the author of the given post, that post included. If bbs_seq is
	 * not cached, the subquery yields NULL, "reg_mbr_seq = NULL" matches nothing and 0 is
	 * returned.
	 */
	public int deleteFeedUserBlock(int bbs_seq) {
		return mDB.delete(TABLE_BBS_FEED, "reg_mbr_seq = ( select reg_mbr_seq from bbs_feed where bbs_seq = ? )",
				new String[] { Integer.toString(bbs_seq) });
	}

	/**
	 * Upserts a notice by bbs_seq, writing the five notice columns.
	 */
	public int saveNotice(Bbs bbs) {
		int ret = -1;
		ContentValues values = new ContentValues();
		values.put("bbs_seq", bbs.getBbsSeq());
		values.put("titl", bbs.getTitl());
		values.put("cont", bbs.getCont());
		values.put("reg_dttm", bbs.getRegDttm());
		values.put("img", bbs.getImg());

		ret = (int) mDB.insertWithOnConflict(TABLE_BBS_NOTICE, null, values, SQLiteDatabase.CONFLICT_IGNORE);

		if (ret == -1) {
			ret = mDB.update(TABLE_BBS_NOTICE, values, "bbs_seq = ?", new String[] { Integer.toString(bbs.getBbsSeq()) });
		}

		return ret;
	}

	/**
	 * Same upsert as saveNotice plus the link column that migration case 1 adds to bbs_ticker.
	 */
	public int saveTicker(Bbs bbs) {
		int ret = -1;
		ContentValues values = new ContentValues();
		values.put("bbs_seq", bbs.getBbsSeq());
		values.put("titl", bbs.getTitl());
		values.put("cont", bbs.getCont());
		values.put("reg_dttm", bbs.getRegDttm());
		values.put("img", bbs.getImg());
		values.put("link", bbs.getLink());

		ret = (int) mDB.insertWithOnConflict(TABLE_BBS_TICKER, null, values, SQLiteDatabase.CONFLICT_IGNORE);

		if (ret == -1) {
			ret = mDB.update(TABLE_BBS_TICKER, values, "bbs_seq = ?", new String[] { Integer.toString(bbs.getBbsSeq()) });
		}

		return ret;
	}
	
	/**
	 * An empty where clause gives no WHERE to the delete, so every ticker row is removed and the
	 * count is returned.
	 */
	public int deleteTicker() {
		return mDB.delete(TABLE_BBS_TICKER, "", new String[] {});
	}
	
	/**
	 * Uses the argument only for its bbs_seq. It returns a new Bbs built from bbs_seq and cont, or
	 * null when absent, and leaves the caller's object unchanged.
	 */
	public Bbs loadNotice(Bbs bbs) {
		int count;
		String sWhere = "bbs_seq = ?";

		Cursor cursor = mDB.query(TABLE_BBS_NOTICE, new String[] {
				"bbs_seq", "cont"
		}, sWhere, new String[] { Integer.toString(bbs.getBbsSeq()) }, null, null, null, null);
		count = cursor.getCount();
		cursor.moveToFirst();

		bbs = new Bbs();
		if (count == 1) {
			bbs = new Bbs(cursor.getInt(0),cursor.getString(1));
		} else {
			bbs = null;
		}
		cursor.close();
		return bbs;

	}

	/**
	 * Returns all notices, highest bbs_seq first. The result is an empty list, not null, when the
	 * table is empty.
	 */
	public List<Bbs> loadNoticeList() {
		int count;

		String sOrderBy = "bbs_seq desc";

		Cursor cursor = mDB.query(TABLE_BBS_NOTICE, new String[] {
				"bbs_seq", "titl", "cont", "reg_dttm", "img"
		}, null, null, null, null, sOrderBy );

		count = cursor.getCount();
		cursor.moveToFirst();

		List<Bbs> bbsList = new LinkedList<Bbs>();

		Bbs bbs = new Bbs();
		// Walks exactly count rows, moving the cursor after each read. The sixth constructor
		// argument, which loadTicker fills from link, is null here.
		for( int i = 0; i < count; i++ ) {
			bbs = new Bbs(cursor.getInt(cursor.getColumnIndex("bbs_seq")), cursor.getString(cursor.getColumnIndex("titl")), cursor.getString(cursor.getColumnIndex("cont")), cursor.getString(cursor.getColumnIndex("reg_dttm")), cursor.getString(cursor.getColumnIndex("img")), null);
			bbsList.add(bbs);
			cursor.moveToNext();
		}

		cursor.close();
		return bbsList;
	}

	/**
	 * Returns one ticker row at random, or null when the table is empty. The order term is passed
	 * as the orderBy argument and sLimit caps the result at one row.
	 */
	public Bbs loadTicker() {
		int count;

		String sRandom = "RANDOM()";
		String sLimit = "1";
		
		Cursor cursor = mDB.query(TABLE_BBS_TICKER, new String[] {
				"bbs_seq", "titl", "cont", "reg_dttm", "img", "link"
		}, null, null, null, null, sRandom, sLimit );
		count = cursor.getCount();
		cursor.moveToFirst();

		Bbs bbs = new Bbs();
		if (count == 1) {
			bbs = new Bbs(cursor.getInt(cursor.getColumnIndex("bbs_seq")), cursor.getString(cursor.getColumnIndex("titl")), cursor.getString(cursor.getColumnIndex("cont")), cursor.getString(cursor.getColumnIndex("reg_dttm")), cursor.getString(cursor.getColumnIndex("img")), cursor.getString(cursor.getColumnIndex("link")));
		} else {
			bbs = null;
		}
		cursor.close();
		return bbs;

	}

	/**
	 * Sums vote_cnt over the listed images of one post. vote_img_nm_in is pasted into the IN
	 * clause as-is, so it must already be a comma-separated list of quoted SQL literals, for
	 * example 'a.png','b.png'. If those rows hold 3 and 5, the result is 8.
	 */
	public int loadVoteTotalCntData( Vote vote , String vote_img_nm_in ) {
		int count; 
		int total_vote_cnt;

		// Grouping by the single bound bbs_seq yields one row when any image matches and none
		// otherwise, so 0 is returned when nothing matches.
		String sGroupBy = "bbs_seq";
		String sWhere = "bbs_seq = ? and vote_img_nm in (" + vote_img_nm_in + ")";

		Cursor cursor = mDB.query(TABLE_BBS_VOTE, new String[] {
				"sum(vote_cnt) total_vote_cnt"
		}, sWhere, new String[] { Integer.toString( vote.getBbsSeq()  ) }, sGroupBy, null, null, null );
		
		count = cursor.getCount();
		cursor.moveToFirst();

		if (count == 1) {
			total_vote_cnt = cursor.getInt(cursor.getColumnIndex("total_vote_cnt"));
		} else {
			total_vote_cnt = 0;
		}

		cursor.close();
		
		return total_vote_cnt;
	}
	
	/**
	 * Replaces the argument with a new Vote read from the (bbs_seq, vote_img_nm) row, or with null
	 * when that pair is absent.
	 */
	public Vote loadVoteData( Vote vote ) {
		int count;
		String sWhere = "bbs_seq = ? and vote_img_nm = ?";

		Cursor cursor = mDB.query(TABLE_BBS_VOTE, new String[] {
				"bbs_seq", "vote_img_nm", "vote_cnt"
		}, sWhere, new String[] { Integer.toString(vote.getBbsSeq()), vote.getVoteImgNm() }, null, null, null, null );
		
		count = cursor.getCount();
		cursor.moveToFirst();

		vote = new Vote();
		if (count == 1) {
			vote.setBbsSeq(cursor.getInt(cursor.getColumnIndex("bbs_seq")));
			vote.setVoteImgNm(cursor.getString(cursor.getColumnIndex("vote_img_nm")));
			vote.setVoteCnt(cursor.getInt(cursor.getColumnIndex("vote_cnt")));
		} else {
			vote = null;
		}
		cursor.close();
		
		return vote;
	}
	
	/**
	 * Computes a dense rank: 1 plus the number of distinct vote_cnt values, among the listed
	 * images of the same post, that are greater than this image's count. For counts 10, 7, 7 and
	 * 3, both 7s rank 2 and the 3 ranks 3. The result is 0 when the image's own row is absent.
	 */
	public int loadVoteRankData( Vote vote , String vote_img_nm_in ) {
		int count; 
		int vote_rank;

		// The correlated subquery compares each alias t row against the outer vote row. bbs_seq is
		// concatenated as a number, and vote_img_nm_in needs the same quoted-list format as in
		// loadVoteTotalCntData.
		String sRankQuery = "(select count() + 1 from (select distinct vote_cnt from " + TABLE_BBS_VOTE + " as t where vote_cnt > " + TABLE_BBS_VOTE + ".vote_cnt and bbs_seq = " + vote.getBbsSeq() + " and vote_img_nm in (" + vote_img_nm_in + "))) as vote_rank";
		String sWhere = "bbs_seq = ? and vote_img_nm = ?";

		Cursor cursor = mDB.query(TABLE_BBS_VOTE, new String[] {
				sRankQuery
		}, sWhere, new String[] { Integer.toString( vote.getBbsSeq()  ), vote.getVoteImgNm() }, null, null, null, null );
		
		count = cursor.getCount();
		cursor.moveToFirst();

		if (count == 1) {
			vote_rank = cursor.getInt(cursor.getColumnIndex("vote_rank"));
		} else {
			vote_rank = 0;
		}

		cursor.close();
		
		return vote_rank;
	}
	
	/**
	 * Upserts a volt entry keyed by volt_cd; the table exists only from migration case 2.
	 */
	public int saveVoltsData( VoltData voltdata ) {
		int ret = -1;
		ContentValues values = new ContentValues();
		values.put("volt_cd", voltdata.getVoltCd());
		values.put("titl", voltdata.getTitl());
		values.put("volt_qty", voltdata.getVoltQty());

		ret = (int) mDB.insertWithOnConflict(TABLE_VOLT, null, values, SQLiteDatabase.CONFLICT_IGNORE);

		if (ret == -1) {
			ret = mDB.update(TABLE_VOLT, values, "volt_cd = ?", new String[] { Integer.toString(voltdata.getVoltCd()) });
		}

		return ret;
	}
	
	/**
	 * Returns the volt entry for volt_cd, or null when there is none.
	 */
	public VoltData loadVoltData( int volt_cd) {
		int count;
		String sWhere = "volt_cd = ?";

		Cursor cursor = mDB.query(TABLE_VOLT, new String[] {
				"volt_cd", "titl", "volt_qty"
		}, sWhere, new String[] { Integer.toString(volt_cd) }, null, null, null, null );
		
		count = cursor.getCount();
		cursor.moveToFirst();

		VoltData voltdata = new VoltData();
		if (count == 1) {
			voltdata.setVoltCd(cursor.getInt(cursor.getColumnIndex("volt_cd")));
			voltdata.setTitl(cursor.getString(cursor.getColumnIndex("titl")));
			voltdata.setVoltQty(cursor.getInt(cursor.getColumnIndex("volt_qty")));
		} else {
			voltdata = null;
		}
		cursor.close();
		
		return voltdata;
	}
	
	/**
	 * Upserts an advertising row by ad_seq with both comment texts and the registration time.
	 */
	public int saveAdvertisingData(Advertising advertising) {
		int ret = -1;
		ContentValues values = new ContentValues();
		values.put("ad_seq", advertising.getAdSeq());
		values.put("ad_comment_ko", advertising.getAdCommentKo());
		values.put("ad_comment_en", advertising.getAdCommentEn());
		values.put("reg_dttm", advertising.getRegDttm());

		ret = (int) mDB.insertWithOnConflict(TABLE_ADVERTISING, null, values, SQLiteDatabase.CONFLICT_IGNORE);

		if (ret == -1) {
			ret = mDB.update(TABLE_ADVERTISING, values, "ad_seq = ?", new String[] { Integer.toString(advertising.getAdSeq()) });
		}

		return ret;
	}
	
	/**
	 * Picks one advertising row at random and fills only its two comment texts. ad_seq and
	 * reg_dttm are not read, and the result is null when the table is empty.
	 */
	public Advertising loadRandomAdvertisingData() {
		int count;

		String sRandom = "random()";
		String sLimit = "1";
		
		Cursor cursor = mDB.query(TABLE_ADVERTISING, new String[] {
				"ad_comment_ko", "ad_comment_en"
		}, null, null, null, null, sRandom, sLimit );
		
		count = cursor.getCount();
		cursor.moveToFirst();

		Advertising advertising = new Advertising(); 
		if (count == 1) {
			advertising.setAdCommentKo(cursor.getString(cursor.getColumnIndex("ad_comment_ko")));
			advertising.setAdCommentEn(cursor.getString(cursor.getColumnIndex("ad_comment_en")));
		} else {
			advertising = null;
		}
		cursor.close();
		
		return advertising;
	}

	/**
	 * Stores a single country code per member; a second call for the same mbr_seq overwrites the
	 * first through the update branch.
	 */
	public int saveLocation(int mbr_seq, String country_code) {
		int ret = -1;
		ContentValues values = new ContentValues();
		values.put("mbr_seq", mbr_seq);
		values.put("ctry_cd", country_code);


		ret = (int) mDB.insertWithOnConflict(TABLE_LOCATION, null, values, SQLiteDatabase.CONFLICT_IGNORE);

		if (ret == -1) {
			ret = mDB.update(TABLE_LOCATION, values, "mbr_seq = ?", new String[] { Integer.toString(mbr_seq) });
		}

		return ret;
	}

	/**
	 * Returns the stored country code, or null when the member has no row. The initial empty
	 * string is always overwritten.
	 */
	public String getLocation(int mbr_seq) {
		int count;
		String sWhere = "mbr_seq = ?";

		Cursor cursor = mDB.query(TABLE_LOCATION, new String[] {
				"mbr_seq", "ctry_cd"
		}, sWhere, new String[] { Integer.toString(mbr_seq) }, null, null, null, null );

		count = cursor.getCount();
		cursor.moveToFirst();

		String ctry_cd = "";
		if (count == 1) {
			ctry_cd = cursor.getString(cursor.getColumnIndex("ctry_cd"));
		} else {
			ctry_cd = null;
		}
		cursor.close();

		return ctry_cd;
	}

	/**
	 * The autoincrement seq is not supplied, so each call normally appends a new history row and
	 * returns its generated seq. The same bbs_seq can therefore appear many times. ctg1 and memo
	 * are never written here.
	 */
	public int saveMegaphoneHistory(Megaphone megaphone) {
		int ret = -1;
		ContentValues values = new ContentValues();
		values.put("bbs_seq", megaphone.getBbsSeq());
		values.put("mbr_seq", megaphone.getRegMbrSeq());
		values.put("ctry_cd", megaphone.getCtryCd());
		values.put("city_cd", megaphone.getCityCd());
		values.put("ctry_cd_nm", megaphone.getCtryCdNm());
		values.put("city_cd_nm", megaphone.getCityCdNm());
		values.put("voice", megaphone.getVoice());
		values.put("img", megaphone.getImg());
		values.put("ninm", megaphone.getNinm());
		values.put("folder", megaphone.getFolder());
		values.put("ctg2", megaphone.getCtg2());
		values.put("kd", megaphone.getKd());
		values.put("cont", megaphone.getCont());

		ret = (int) mDB.insertWithOnConflict(TABLE_MEGAPHONE_HISTORY, null, values, SQLiteDatabase.CONFLICT_IGNORE);

		if (ret == -1) {
			ret = mDB.update(TABLE_MEGAPHONE_HISTORY, values, "bbs_seq = ?", new String[] { megaphone.getBbsSeq() + "",
					megaphone.getRegMbrSeq() + "", megaphone.getCtryCd(), megaphone.getCityCd(),
					megaphone.getCtryCdNm(), megaphone.getCityCdNm(), megaphone.getVoice(), megaphone.getImg(),
					megaphone.getNinm(), megaphone.getFolder(),
					megaphone.getCtg2(), megaphone.getKd(), megaphone.getCont()
			});
		}

		return ret;
	}

	/**
	 * Steps backward through the history: it returns the row with the highest seq strictly below
	 * history_seq, then deletes the row whose seq equals history_seq. For example, with seqs 3, 5
	 * and 8, calling with 8 returns row 5 and deletes row 8, while calling with 9 returns row 8
	 * and deletes nothing.
	 */
	public Megaphone getMegaphoneHistory(int history_seq) {

		String ORDER_BY = "seq desc";
		String LIMIT = "1";
		int count;

		Cursor cursor = mDB.query(TABLE_MEGAPHONE_HISTORY, new String[] {
				"seq", "bbs_seq", "mbr_seq", "ctry_cd", "city_cd", "ctry_cd_nm", "city_cd_nm", "voice", "img", "ninm",
				"folder", "ctg2", "kd", "cont"
		}, "seq < ?", new String[] { Integer.toString(history_seq) }, null, null, ORDER_BY, LIMIT );

		count = cursor.getCount();
		cursor.moveToFirst();

		Megaphone megaphone = new Megaphone();
		if (count == 1) {
			megaphone.setHistorySeq(cursor.getInt(cursor.getColumnIndex("seq")));
			megaphone.setBbsSeq(cursor.getInt(cursor.getColumnIndex("bbs_seq")));
			megaphone.setRegMbrSeq(cursor.getInt(cursor.getColumnIndex("mbr_seq")));
			megaphone.setCtryCd(cursor.getString(cursor.getColumnIndex("ctry_cd")));
			megaphone.setCityCd(cursor.getString(cursor.getColumnIndex("city_cd")));
			megaphone.setCtryCdNm(cursor.getString(cursor.getColumnIndex("ctry_cd_nm")));
			megaphone.setCityCdNm(cursor.getString(cursor.getColumnIndex("city_cd_nm")));
			megaphone.setVoice(cursor.getString(cursor.getColumnIndex("voice")));
			megaphone.setImg(cursor.getString(cursor.getColumnIndex("img")));
			megaphone.setNinm(cursor.getString(cursor.getColumnIndex("ninm")));
			megaphone.setFolder(cursor.getString(cursor.getColumnIndex("folder")));
			megaphone.setCtg2(cursor.getString(cursor.getColumnIndex("ctg2")));
			megaphone.setKd(cursor.getString(cursor.getColumnIndex("kd")));
			megaphone.setCont(cursor.getString(cursor.getColumnIndex("cont")));

			// Runs only when a lower row was found. When the result is null, no row is deleted.
			mDB.delete(TABLE_MEGAPHONE_HISTORY, "seq = ?", new String[] { Integer.toString((history_seq)) });
		} else {
			megaphone = null;
		}

		cursor.close();
		return megaphone;
	}
}
