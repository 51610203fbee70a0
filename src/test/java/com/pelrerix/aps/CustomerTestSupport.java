package com.pelrerix.aps;

import com.pelrerix.aps.model.DbDocHeader;
import com.pelrerix.dbmg.asa.DbRecord;

import java.util.HashMap;
import java.util.List;

/** The customer's documents whose type has a bit in common with types, through DbDocHeader's list. */
class CustomerTestSupport {
    static List<DbRecord> operations(Phone phone, int custId, int types) {
        DbDocHeader docs = new DbDocHeader(phone.app, phone.db());
        HashMap<String, Object> p = new HashMap<>();
        p.put("a_operType", types);
        p.put("ClientSpId", custId);
        return docs.doSelect(p, docs.sSqlSelectList, 0, false, false, "OPER_ID", "VSHOWNAME");
    }
}
