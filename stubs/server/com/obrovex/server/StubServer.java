// Stands in for the app's server, which is not available: a small working backend (JDK HttpServer + Gson)
// on in-memory state loaded from stubs/data.json, serving the endpoints the app calls.
package com.obrovex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {
    private static final String[] TASK_LEVELS = {"PRIMARY", "MIDDLE", "ADVANCED"};
    private static final String[] TASK_TABS = {"待上传", "待审核", "已核销", "未通过"};
    private static final Pattern NEED_USER = Pattern.compile("article/ignore|article/\\{}/comment|article/comment/\\{}/delete"
            + "|fav|profit/.*|user/(info|bankinfo|hanshuiEvent)|task/(take/\\{}|mylist|checkagency|agencyinfo|requestagency"
            + "|taskrequestinfo/\\{}|requesttask)");

    private final HttpServer server;
    private final String base;
    private final JsonObject data;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, JsonObject> sessions = new HashMap<>(); // token -> user
    private final List<JsonObject> published = new ArrayList<>(); // articles in list order, newest first
    private int nextId = 1000;

    public static JsonObject load(File file) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    public static StubServer start(JsonObject data, int port) throws IOException {
        return new StubServer(data, port);
    }

    private StubServer(JsonObject data, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        this.data = (JsonObject) withBase(data);
        for (JsonElement e : this.data.getAsJsonArray("articles")) {
            if (!has(e.getAsJsonObject(), "fresh")) published.add(e.getAsJsonObject());
        }
        for (JsonElement u : this.data.getAsJsonArray("users")) {
            for (JsonElement d : arr(u.getAsJsonObject(), "daily")) {
                JsonObject day = d.getAsJsonObject();
                day.addProperty("date", LocalDate.now().minusDays(day.get("daysAgo").getAsInt()).toString());
            }
        }
        server.createContext("/", this);
        server.start();
    }

    public String baseUrl() {
        return base;
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(load(new File(args.length > 0 ? args[0] : "stubs/data.json")),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println(s.baseUrl());
    }

    private JsonElement withBase(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), withBase(en.getValue()));
            return o;
        } else if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(withBase(x));
            return a;
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(e.getAsString().replace("${base}", base));
        }
        return e;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> q = new HashMap<>();
        parse(query, q);
        String body = "";
        if ("POST".equals(ex.getRequestMethod())) {
            body = new String(readAll(ex), StandardCharsets.UTF_8);
            parse(body, q);
        }
        log.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + decode(query))
                + (body.isEmpty() ? "" : " " + decode(body)));
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("img/")) {
            out = png(path);
            type = "image/png";
        } else {
            JsonObject res;
            try {
                synchronized (this) {
                    res = route(ex.getRequestMethod(), path, q, sessions.get(ex.getRequestHeaders().getFirst("token")));
                }
            } catch (RuntimeException e) {
                res = fail(500, String.valueOf(e));
            }
            out = res.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String method, String path, Map<String, String> q, JsonObject user) {
        String id = null;
        StringBuilder key = new StringBuilder();
        for (String seg : path.split("/")) {
            boolean isId = seg.matches("-?\\d+");
            if (isId) id = seg;
            key.append(key.length() > 0 ? "/" : "").append(isId ? "{}" : seg);
        }
        String k = key.toString();
        if (user == null && NEED_USER.matcher(k).matches()) return fail(401, "请先登录");
        switch (k) {
            case "ad/callback":
                return ok(null);
            case "ad/fullscreen":
                return ok(data.get("ad"));
            case "home/slider":
                return ok(page(data.getAsJsonArray("homeSliders"), "", 100));
            case "home/hotslider":
                return ok(data.get("hotSlider"));
            case "article/channels":
                return ok(page(data.getAsJsonArray("channels"), "", 100));
            case "article/list":
                return articleList(q.get("channelId"), q.get("offset"), "1".equals(q.get("refresh")), user);
            case "article/ignore":
                arr(user, "ignored").add(num(q, "article_id"));
                return ok(null, "将减少此类内容推荐");
            case "search": {
                String word = q.get("keyword");
                if (word == null || word.trim().isEmpty()) return fail(1, "请输入关键词");
                JsonArray list = new JsonArray();
                for (JsonObject a : published) {
                    if (a.get("title").getAsString().contains(word.trim())) list.add(item(a));
                }
                return ok(page(list, "", 100));
            }
            case "article/{}":
                return detail(article(id), user);
            case "article/{}/comment/list":
                return article(id) == null ? fail(1, "文章不存在") : ok(pageById(comments(Integer.parseInt(id), q.get("offset")), 5));
            case "article/{}/comment":
                return comment(article(id), q.get("comment"), num(q, "refercid"), user);
            case "article/comment/{}/delete": {
                JsonObject c = findComment(Integer.parseInt(id));
                if (c == null || c.get("uid").getAsInt() != user.get("id").getAsInt()) return fail(1, "只能删除自己的评论");
                data.getAsJsonArray("comments").remove(c);
                return ok(null, "删除成功");
            }
            case "article/comment/{}/reply": {
                JsonObject c = findComment(Integer.parseInt(id));
                if (c == null) return fail(1, "评论不存在");
                JsonObject r = new JsonObject();
                r.add("comment", commentBean(c));
                r.add("list", replies(c.get("id").getAsInt(), true));
                return ok(r);
            }
            case "fav": {
                JsonArray favs = arr(user, "favs");
                JsonPrimitive item = num(q, "item_id");
                if ("1".equals(q.get("act"))) {
                    if (!favs.contains(item)) favs.add(item);
                    return ok(null, "关注成功");
                } else if ("2".equals(q.get("act"))) {
                    favs.remove(item);
                    return ok(null, "取消关注");
                }
                return fail(1, "参数错误");
            }
            case "isfav": {
                JsonObject r = new JsonObject();
                r.addProperty("isfav", isFav(user, num(q, "item_id")));
                return ok(r);
            }
            case "user/login":
                for (JsonElement e : data.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (has(u, "phone") && u.get("phone").getAsString().equals(q.get("phone"))
                            && u.get("password").getAsString().equals(q.get("password"))) {
                        String token = UUID.randomUUID().toString();
                        sessions.put(token, u);
                        JsonObject r = new JsonObject();
                        r.addProperty("token", token);
                        return ok(r, "登录成功");
                    }
                }
                return fail(1, "手机号或密码错误");
            case "user/info": {
                JsonObject r = uinfo(user);
                r.add("phone", user.get("phone"));
                return ok(r);
            }
            case "user/hanshuiEvent":
                return ok(null);
            case "user/bankinfo":
                if ("GET".equals(method)) return ok(user.get("bank"));
                JsonObject bank = new JsonObject();
                for (String f : new String[]{"name", "bank", "account"}) {
                    if (q.get(f) == null || q.get(f).trim().isEmpty()) return fail(1, "请填写完整的账户信息");
                    bank.addProperty(f, q.get(f).trim());
                }
                user.add("bank", bank);
                return ok(null, "保存成功");
            case "profit/info": {
                JsonObject r = new JsonObject();
                for (String f : new String[]{"income", "gold", "today", "yesterday"}) r.add(f, user.get(f));
                r.add("banlance", user.get("balance"));
                r.add("exchange", data.get("exchange"));
                r.add("withdraw_min", data.get("withdrawMin"));
                r.addProperty("hasAccount", has(user, "bank") ? 1 : 0);
                return ok(r);
            }
            case "profit/withdraw": {
                double amount = Double.parseDouble(q.get("amount"));
                double balance = user.get("balance").getAsDouble();
                int min = data.get("withdrawMin").getAsInt();
                if (!has(user, "bank")) return fail(1, "请先设置提现账号");
                if (amount < min) return fail(1, "最低提现金额为" + min + "元");
                if (amount > balance + 0.001) return fail(1, "余额不足");
                user.addProperty("balance", Math.round((balance - amount) * 100) / 100.0);
                JsonObject rec = new JsonObject();
                rec.addProperty("amount", amount);
                rec.addProperty("date", now());
                rec.addProperty("status", "审核中");
                arr(user, "withdraws").add(rec);
                return ok(null, "申请提现成功");
            }
            case "profit/withdraw/list":
                return ok(page(reverse(arr(user, "withdraws")), "", 100));
            case "profit/dailygold/list": {
                String month = String.format("%04d-%02d-", num(q, "year").getAsInt(), num(q, "month").getAsInt());
                JsonArray list = new JsonArray(); // data order: newest first
                for (JsonElement e : arr(user, "daily")) {
                    JsonObject d = e.getAsJsonObject();
                    if (d.get("date").getAsString().startsWith(month)) {
                        JsonObject o = new JsonObject();
                        o.add("date", d.get("date"));
                        o.add("gold", d.get("gold"));
                        list.add(o);
                    }
                }
                return ok(page(list, q.get("offset"), 31));
            }
            case "task/list1": {
                int type = num(q, "type").getAsInt();
                if (type == 2 && (user == null || user.get("agency").getAsInt() != 1)) {
                    return fail(1, "您需要先申请成为代理，才能认领高级任务哦");
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("tasks")) {
                    if (e.getAsJsonObject().get("level").getAsString().equals(TASK_LEVELS[type])) list.add(taskBean(e.getAsJsonObject(), null));
                }
                return ok(page(list, q.get("offset"), 5));
            }
            case "task/detail/{}": {
                JsonObject t = task(id);
                if (t == null) return fail(1, "任务不存在");
                return ok(taskBean(t, "1".equals(q.get("ismine")) ? myTask(user, id) : null));
            }
            case "task/take/{}": {
                JsonObject t = task(id);
                if (t == null) return fail(1, "任务不存在");
                if (myTask(user, id) != null) return fail(1, "您已经领取过该任务");
                if (!confirmed(t)) return fail(1, "请先申请认领该任务");
                if (t.get("remain").getAsInt() <= 0) return fail(1, "任务已被领完");
                t.addProperty("remain", t.get("remain").getAsInt() - 1);
                JsonObject mine = new JsonObject();
                mine.addProperty("task", id);
                mine.addProperty("status", 0);
                arr(user, "tasks").add(mine);
                return ok(null, "领取成功");
            }
            case "task/mylist": {
                int type = num(q, "type").getAsInt();
                JsonArray list = new JsonArray();
                for (JsonElement e : reverse(arr(user, "tasks"))) {
                    JsonObject mine = e.getAsJsonObject();
                    if (type == 4 || mine.get("status").getAsInt() == type) list.add(taskBean(task(mine.get("task").getAsString()), mine));
                }
                return ok(page(list, q.get("offset"), 10));
            }
            case "task/checkagency": {
                JsonObject r = new JsonObject();
                r.add("is_agency", user.get("agency"));
                return ok(r);
            }
            case "task/agencyinfo":
                return ok(user.get("agencyInfo"));
            case "task/requestagency": {
                JsonObject info = new JsonObject();
                for (String f : new String[]{"companyName", "businessDesc", "dailyTasksAbility", "coverCities", "mobileNumber"}) {
                    if (q.get(f) == null || q.get(f).isEmpty()) return fail(1, "请填写完整的申请信息");
                    info.addProperty(f, q.get(f));
                }
                info.addProperty("statusDesc", "审核中");
                user.add("agencyInfo", info);
                return ok(null, "申请已提交，请等待审核");
            }
            case "task/taskrequestinfo/{}":
                return ok(obj(user, "requests").get(id));
            case "task/requesttask":
                return requestTask(JsonParser.parseString(q.get("requests")).getAsJsonObject(), user);
            default:
                return fail(404, "接口不存在: " + path);
        }
    }

    private JsonObject articleList(String channel, String offset, boolean refresh, JsonObject user) {
        int ch = Integer.parseInt(channel);
        if (refresh) {
            // each pull releases the next article of this channel not yet published
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                if (has(a, "fresh") && (ch == -1 || a.get("channel").getAsInt() == ch)) {
                    a.remove("fresh");
                    a.addProperty("publish_time", now());
                    published.add(0, a);
                    list.add(item(a));
                    break;
                }
            }
            return ok(page(list, "", 100), list.size() > 0 ? "为您推荐了" + list.size() + "条新内容" : "暂无新内容，请稍后再试");
        }
        JsonArray list = new JsonArray();
        JsonArray ignored = user == null ? new JsonArray() : arr(user, "ignored");
        // the page starts after the article whose id is offset ("0" or none: at the top)
        boolean after = offset == null || offset.isEmpty() || offset.equals("0");
        for (JsonObject a : published) {
            if (after && (ch == -1 || a.get("channel").getAsInt() == ch) && !ignored.contains(a.get("id"))) list.add(item(a));
            after = after || a.get("id").getAsString().equals(offset);
        }
        return ok(pageById(list, 10));
    }

    private JsonObject detail(JsonObject a, JsonObject user) {
        if (a == null || has(a, "ad")) return fail(1, "文章不存在");
        int id = a.get("id").getAsInt();
        JsonObject base = new JsonObject();
        for (String f : new String[]{"id", "title", "author", "publish_time"}) base.add(f, a.get(f));
        base.add("covers", covers(a));
        base.addProperty("commentCount", commentCount(id));
        JsonArray items = new JsonArray();
        JsonArray text = a.getAsJsonArray("text");
        for (int i = 0; i < text.size(); i++) {
            JsonObject t = new JsonObject();
            t.addProperty("type", "text");
            t.add("content", text.get(i));
            items.add(t);
            if (i == 0) {
                JsonObject img = new JsonObject();
                img.addProperty("type", "image");
                img.add("url", a.getAsJsonArray("covers").get(0));
                img.addProperty("width", 640);
                img.addProperty("height", 360);
                items.add(img);
            }
        }
        items.add(data.get("detailAd"));
        JsonObject d = pageById(comments(id, null), 5);
        d.add("commentList", d.remove("list"));
        d.add("baseInfo", base);
        d.add("detailList", items);
        d.addProperty("isfav", isFav(user, new JsonPrimitive(id)));
        JsonArray recommend = new JsonArray();
        if (has(a, "recommend")) {
            recommend = articles(a.getAsJsonArray("recommend"));
        } else {
            for (JsonObject o : published) {
                if (o != a && !has(o, "ad") && o.get("channel").equals(a.get("channel")) && recommend.size() < 3) recommend.add(item(o));
            }
        }
        d.add("recommendList", recommend);
        JsonArray hot = new JsonArray();
        for (JsonElement e : has(a, "hot") ? a.getAsJsonArray("hot") : data.getAsJsonArray("hot")) {
            if (e.getAsInt() != id) hot.add(e);
        }
        d.add("hotList", articles(hot));
        return ok(d);
    }

    private JsonObject comment(JsonObject a, String text, JsonPrimitive refercid, JsonObject user) {
        if (a == null) return fail(1, "文章不存在");
        if (text == null || text.trim().isEmpty()) return fail(1, "评论内容不能为空");
        if (refercid.getAsInt() != 0 && findComment(refercid.getAsInt()) == null) return fail(1, "回复的评论不存在");
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId++);
        c.add("article", a.get("id"));
        c.add("uid", user.get("id"));
        c.addProperty("comment", text);
        c.addProperty("date", now());
        c.add("refercid", refercid);
        data.getAsJsonArray("comments").add(c);
        user.addProperty("gold", user.get("gold").getAsInt() + 10);
        user.addProperty("today", user.get("today").getAsInt() + 10);
        JsonObject r = ok(commentBean(c), "评论成功");
        r.addProperty("popup", "评论成功，获得10金币");
        return r;
    }

    private JsonObject requestTask(JsonObject req, JsonObject user) {
        String taskId = req.has("taskId") && !req.get("taskId").isJsonNull() ? req.get("taskId").getAsString() : null;
        if (taskId == null || task(taskId) == null) return fail(1, "任务不存在");
        boolean draft = req.has("saveToMyTask") && "true".equals(req.get("saveToMyTask").getAsString());
        JsonObject info = new JsonObject();
        for (String f : new String[]{"companyName", "planedTotalTasks", "planedTotalTasksPerDay", "expectedPrice",
                "contactName", "mobileNumber", "expirence"}) {
            info.add(f, req.get(f));
        }
        info.addProperty("status", draft ? "DRAFT" : "SUBMITTED");
        info.addProperty("statusDesc", draft ? "草稿" : "审核中");
        obj(user, "requests").add(taskId, info);
        JsonObject mine = myTask(user, taskId);
        if (mine == null) {
            mine = new JsonObject();
            mine.addProperty("task", taskId);
            mine.addProperty("confirmed", 0);
            arr(user, "tasks").add(mine);
        }
        mine.addProperty("status", draft ? 0 : 1);
        return ok(null, draft ? "已保存到我的任务" : "申请已提交，请等待审核");
    }

    // ---- helpers ----

    private static JsonObject ok(JsonElement data) {
        return ok(data, "成功");
    }

    private static JsonObject ok(JsonElement data, String rm) {
        JsonObject r = fail(0, rm);
        if (data != null) r.add("data", data);
        return r;
    }

    private static JsonObject fail(int rc, String rm) {
        JsonObject r = new JsonObject();
        r.addProperty("rc", rc);
        r.addProperty("rm", rm);
        return r;
    }

    /** A ListBean page: list, offset (next index) and has_more. */
    private static JsonObject page(JsonArray all, String offset, int size) {
        int from = offset == null || offset.isEmpty() ? 0 : Integer.parseInt(offset);
        int to = Math.min(all.size(), from + size);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) list.add(all.get(i));
        JsonObject p = new JsonObject();
        p.add("list", list);
        p.addProperty("offset", String.valueOf(to));
        p.addProperty("has_more", to < all.size() ? "1" : "0");
        return p;
    }

    /** The first size items as a page whose offset is the id of the last item sent. */
    private static JsonObject pageById(JsonArray all, int size) {
        JsonObject p = page(all, "", size);
        JsonArray list = p.getAsJsonArray("list");
        if (list.size() > 0) p.addProperty("offset", list.get(list.size() - 1).getAsJsonObject().get("id").getAsString());
        return p;
    }

    private JsonObject item(JsonObject a) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "style", "title", "author", "publish_time"}) o.add(f, a.get(f));
        o.add("covers", covers(a));
        o.addProperty("ad", has(a, "ad") ? 1 : 0);
        o.addProperty("link", has(a, "link") ? a.get("link").getAsString() : "http://news.example/article/" + a.get("id"));
        o.addProperty("comment_count", commentCount(a.get("id").getAsInt()));
        return o;
    }

    private static JsonArray covers(JsonObject a) {
        JsonArray c = new JsonArray();
        for (JsonElement u : a.getAsJsonArray("covers")) {
            JsonObject o = new JsonObject();
            o.add("url", u);
            c.add(o);
        }
        return c;
    }

    private JsonObject article(String id) {
        for (JsonObject a : published) {
            if (a.get("id").getAsString().equals(id)) return a;
        }
        return null;
    }

    private JsonArray articles(JsonArray ids) {
        JsonArray r = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject a = article(id.getAsString());
            if (a != null) r.add(item(a));
        }
        return r;
    }

    private int commentCount(int article) {
        int n = 0;
        for (JsonElement e : data.getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("article").getAsInt() == article) n++;
        }
        return n;
    }

    /** The top-level comments of an article, newest first (by falling id), below the id before if given. */
    private JsonArray comments(int article, String before) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("article").getAsInt() == article && refer(c) == 0
                    && (before == null || before.isEmpty() || c.get("id").getAsInt() < Integer.parseInt(before))) r.add(commentBean(c));
        }
        return reverse(r);
    }

    private JsonArray replies(int cid, boolean beans) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (refer(c) == cid) r.add(beans ? commentBean(c) : c);
        }
        return r;
    }

    private static int refer(JsonObject c) {
        return has(c, "refercid") ? c.get("refercid").getAsInt() : 0;
    }

    private JsonObject findComment(int id) {
        for (JsonElement e : data.getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject commentBean(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").equals(c.get("uid"))) o.add("uinfo", uinfo(u.getAsJsonObject()));
        }
        o.add("comment", c.get("comment"));
        o.add("date", c.get("date"));
        o.addProperty("reply_count", replies(c.get("id").getAsInt(), false).size());
        return o;
    }

    private static JsonObject uinfo(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "name", "avatar"}) o.add(f, u.get(f));
        return o;
    }

    private static int isFav(JsonObject user, JsonPrimitive id) {
        return user != null && arr(user, "favs").contains(id) ? 1 : 0;
    }

    private JsonObject task(String id) {
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject myTask(JsonObject user, String id) {
        if (user == null) return null;
        for (JsonElement e : arr(user, "tasks")) {
            if (e.getAsJsonObject().get("task").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean confirmed(JsonObject t) {
        return !t.has("confirmed") || t.get("confirmed").getAsInt() == 1;
    }

    /** A TaskBean; with the user's entry (mine) it carries that entry's status and confirmation. */
    private static JsonObject taskBean(JsonObject t, JsonObject mine) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "title", "price", "startdate", "enddate", "desc", "level", "url", "remain"}) {
            if (t.has(f)) o.add(f, t.get(f));
        }
        o.addProperty("highLevel", "ADVANCED".equals(t.get("level").getAsString()) ? 1 : 0);
        o.addProperty("confirmed", (mine != null && mine.has("confirmed") ? mine.get("confirmed").getAsInt() == 1 : confirmed(t)) ? 1 : 0);
        if (mine != null) {
            o.addProperty("status", TASK_TABS[mine.get("status").getAsInt()]);
            if (mine.has("fail_reason")) o.add("fail_reason", mine.get("fail_reason"));
        }
        return o;
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!has(o, key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static JsonObject obj(JsonObject o, String key) {
        if (!has(o, key)) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    private static JsonArray reverse(JsonArray a) {
        JsonArray r = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) r.add(a.get(i));
        return r;
    }

    private static JsonPrimitive num(Map<String, String> q, String key) {
        String v = q.get(key);
        return new JsonPrimitive(v == null || v.isEmpty() ? 0 : Integer.parseInt(v));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            into.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** A small solid PNG whose colour follows the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.4f, 0.85f);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }
}
