package com.quanotro.common.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits an SQL script into statements. A statement ends at a <code>;</code> outside single-quoted text or at a
 * line holding only <code>/</code>; lines starting with <code>--</code> are skipped.
 */
public class SqlScriptParser {

    private final String script;
    private final List sqls = new ArrayList();

    public SqlScriptParser(String script) {
        this.script = script;
    }

    /**
     * The statement list is kept between calls, so a second parse appends the statements again.
     */
    public void parse() throws IOException {
        BufferedReader in = new BufferedReader(new StringReader(script));
        StringBuffer sql = new StringBuffer();
        boolean inQuotes = false;
        String line;
        while ((line = in.readLine()) != null) {
            String tmp = line.trim();
            // A "--" line inside an open quote is kept as text. A "--" after code on the same line
            // is not removed.
            if (!inQuotes && tmp.startsWith("--")) {
                continue;
            }
            if (!inQuotes && tmp.equals("/")) {
                addSql(sql);
                continue;
            }
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '\'') {
                    // A doubled quote toggles twice and leaves the state unchanged. For example,
                    // 'it''s;x' keeps its ';'.
                    inQuotes = !inQuotes;
                }
                // The terminating ';' is never appended. A quote stays open across lines.
                if (c == ';' && !inQuotes) {
                    addSql(sql);
                } else {
                    sql.append(c);
                }
            }
            // Lines are rejoined with '\n', so a multi-line statement keeps its line breaks.
            sql.append('\n');
        }
        // The last statement needs no terminator. For example, "a;\nb" gives [a, b].
        addSql(sql);
    }

    private void addSql(StringBuffer sql) {
        // Blank statements, such as those from ";;" or a trailing "/", are dropped.
        String each = sql.toString().trim();
        if (each.length() > 0) {
            sqls.add(each);
        }
        sql.setLength(0);
    }

    /**
     * @return the statements in script order, without their terminators
     */
    public List getSQLs() {
        return sqls;
    }
}
