/*
 * Indexes files with ids_fileInfo_local_update, deletes them by path or path prefix, and searches
 * with ids_fileInfo_local_search, all through StandardCalls and the facade provider. found turns a
 * search answer into the prefix names of the hits, so each check after a delete shows which files
 * are left. The second test checks the refusals for a malformed file, an unknown search mode, a
 * delete with no target and too many options.
 */
package com.huawei.ids.core.data.service;

import static com.huawei.ids.core.data.service.StandardCalls.OK;
import static com.huawei.ids.core.data.service.StandardCalls.PARAM_INVALID;
import static com.huawei.ids.core.data.service.StandardCalls.call;
import static com.huawei.ids.core.data.service.StandardCalls.code;
import static com.huawei.ids.core.data.service.StandardCalls.data;
import static com.huawei.ids.core.data.service.StandardCalls.entries;
import static com.huawei.ids.core.data.service.StandardCalls.options;
import static com.huawei.ids.core.data.service.StandardCalls.refusal;
import static com.huawei.ids.core.data.service.StandardCalls.update;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.ids.core.sdk.standard.entity.FileInfo;
import com.huawei.ids.core.sdk.standard.option.FileInfoOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * ids_fileInfo_local_update/delete/search through the facade provider.
 */
@RunWith(RobolectricTestRunner.class)
public class FileInfoStandardTest {
    private static FileInfo file(String path, String prefixName, String type) {
        // All files share one update time and size; fullName is prefixName.type, so the budget
        // file is Budget.xlsx.
        return new FileInfo.Builder().path(path).fullName(prefixName + "." + type).prefixName(prefixName)
            .type(type).lastUpdateTime("1765800000000").size(2048).build();
    }

    private static FileInfoOption search(String text, String mode) {
        // relatedMode chooses how the text is matched; ALL_IN is accepted and FUZZY is not.
        return new FileInfoOption.Builder().relatedText(text).relatedMode(mode).build();
    }

    /** The prefix names that a search for the text finds. */
    private static List<String> found(String text) {
        // The hits of a single-option search sit in the first entry's dataList.
        JsonObject response = call("ids_fileInfo_local_search", options(search(text, "ALL_IN")));
        assertEquals(OK, code(response));
        List<String> names = new ArrayList<>();
        for (JsonElement element : data(response, 0)) {
            // Each hit is reduced to its prefixName.
            names.add(element.getAsJsonObject().get("prefixName").getAsString());
        }
        return names;
    }

    @Test
    public void filesAreIndexedSearchedAndDeleted() {
        // Indexes three files, two below /sdcard/Documents/work and one under Pictures.
        assertEquals(OK, code(call("ids_fileInfo_local_update", update(
            file("/sdcard/Documents/work/report.docx", "report", "docx"),
            file("/sdcard/Documents/work/budget.xlsx", "Budget", "xlsx"),
            file("/sdcard/Pictures/holiday.jpg", "holiday", "jpg")))));
        // Matching ignores case and returns the words as the text has them.
        assertEquals(List.of("Report", "budget"), found("Send the Report and the budget before friday"));

        // A path prefix removes every file below it, a path just that file.
        FileInfoOption work = new FileInfoOption.Builder().pathKeyPrefix("/sdcard/Documents/work").build();
        // Both work files go at once since their paths start with the prefix.
        assertEquals(OK, code(call("ids_fileInfo_local_delete", options(work))));
        // Only holiday is found, though the text names all three files.
        assertEquals(List.of("holiday"), found("report on the holiday budget"));
        FileInfoOption picture = new FileInfoOption.Builder().path("/sdcard/Pictures/holiday.jpg").build();
        assertEquals(OK, code(call("ids_fileInfo_local_delete", options(picture))));
        // Deleting the exact path removes the last file, so the search finds nothing.
        assertEquals(List.of(), found("holiday"));

        // An underscore in a path prefix is taken as itself, not as any character.
        assertEquals(OK, code(call("ids_fileInfo_local_update", update(
            file("a_b/minutes.txt", "minutes", "txt"), file("axb/agenda.txt", "agenda", "txt")))));
        // The prefix a_b must not also cover axb/agenda.txt.
        FileInfoOption underscore = new FileInfoOption.Builder().pathKeyPrefix("a_b").build();
        assertEquals(OK, code(call("ids_fileInfo_local_delete", options(underscore))));
        // Had _ matched any character, agenda would have been deleted too.
        assertEquals(List.of("agenda"), found("minutes and agenda"));
    }

    @Test
    public void malformedFileRequestsAreRefused() {
        // Built without fullName or size, and the whole update is refused.
        FileInfo noName = new FileInfo.Builder().path("/sdcard/a.txt").prefixName("a").type("txt")
            .lastUpdateTime("1").build();
        assertEquals(PARAM_INVALID, refusal("ids_fileInfo_local_update", update(noName)));
        // An unknown search mode is not supported; a delete needs a path or a path prefix.
        JsonObject fuzzy = call("ids_fileInfo_local_search", options(search("notes", "FUZZY")));
        // -5 comes back in the entry's retCode, not as a refusal of the whole request.
        assertEquals(-5, entries(fuzzy).get(0).getAsJsonObject().get("retCode").getAsInt());
        JsonObject delete = call("ids_fileInfo_local_delete", options(new FileInfoOption.Builder().build()));
        // A delete option with neither a path nor a path prefix answers PARAM_INVALID.
        assertEquals(PARAM_INVALID, code(delete));
        // Seventeen identical search options in one request make the whole search refused.
        FileInfoOption[] many = new FileInfoOption[17];
        java.util.Arrays.fill(many, search("notes", "ALL_IN"));
        assertEquals(PARAM_INVALID, refusal("ids_fileInfo_local_search", options((Object[]) many)));
    }
}
