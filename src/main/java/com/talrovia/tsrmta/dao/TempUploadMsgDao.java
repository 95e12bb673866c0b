/*
 * Reads and writes TempUploadMsg rows through a FinalDb taken from DBUtils when the object is
 * built. Rows are found by user id plus task id, or by trail id. Each where clause is assembled as
 * quoted SQL literals after passing the value through escape. delete and getTempUploadMsg catch
 * and print any exception, so callers see no failure from them.
 */
package com.talrovia.tsrmta.dao;

import android.content.Context;

import com.talrovia.tsrmta.Utlis.DBUtils;
import com.talrovia.tsrmta.domain.TempUploadMsg;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class TempUploadMsgDao {
	private FinalDb db;

	public TempUploadMsgDao(Context context) {
		super();
		this.db = DBUtils.getDB(context);
	}

	// escapes single quotes for use inside a quoted SQL literal
	private static String escape(String value) {
		// Doubles single quotes so a value cannot close the literal early, e.g. O'Brien becomes
		// O''Brien. String.valueOf turns null into the text "null", so a null id matches the
		// literal 'null' rather than SQL NULL.
		return String.valueOf(value).replace("'", "''");
	}

	// 增加
	public void save(TempUploadMsg tempUploadMsg) {
		db.save(tempUploadMsg);
	}

	// 删除
	public void delete(String uid, String tid) {
		try {
			db.deleteByWhere(TempUploadMsg.class, "userId='" + escape(uid) + "' and "
					+ "taskId='" + escape(tid) + "'");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//删除
	public void deleteByTrailId(String trailId) {
		db.deleteByWhere(TempUploadMsg.class, "trailId='" + escape(trailId) + "'");
	}

	// 修改
	public void update(TempUploadMsg tempUploadMsg) {
		db.update(tempUploadMsg);
	}

	// 删除所有
	public void deleteAll() {
		db.deleteByWhere(TempUploadMsg.class, null);
	}

	public TempUploadMsg getTempUploadMsg(String uid, String tid) {
		try {
			List<TempUploadMsg> list = db.findAllByWhere(TempUploadMsg.class,
					"userId='" + escape(uid) + "' and " + "taskId='" + escape(tid)
							+ "'");
			// Several matches return only the first element; no match or an exception returns
			// null.
			if (list != null && list.size() > 0) {
				return list.get(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
