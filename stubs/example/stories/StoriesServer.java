package example.stories;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the stories backend (https://stories.example/v1/...): a small HTTPS server that
 * keeps users, sessions, stories, likes, comments, follows, feedback and device tokens in memory.
 * It starts with a few categories and nothing else; the About details come from a data file.
 * Answers use the JSON shapes of the app's model classes; errors are {"failure": "..."} with a
 * non-200 status. A session is the "ID" header that a sign-in returned.
 *
 * Run as its own JVM: StoriesServer <keystore.p12> <password> <about.json> [port]
 */
public class StoriesServer {

    static final int PAGE_SIZE = 10;
    static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

    static class User {
        String id, firstName, lastName, email, password, token;
        long joinedAt = System.currentTimeMillis();

        String name() {
            return firstName + " " + lastName;
        }
    }

    static class Story {
        long id, postedAt = System.currentTimeMillis();
        String title, text, authorId;
        int categoryId;
        Map<String, Long> likes = new LinkedHashMap<>();
        List<Map<String, Object>> comments = new ArrayList<>();
    }

    /** Thrown by a handler to answer {"failure": message} with the given status. */
    static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Object> about;
    private final Map<Integer, String> categories = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<Long, Story> stories = new LinkedHashMap<>();
    /** follower id -> (followed id -> time the follow began) */
    private final Map<String, Map<String, Long>> follows = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private long nextStoryId = 1;

    StoriesServer(Map<String, Object> about) {
        this.about = about;
        String[] names = {"Life", "Love", "Humour", "Mystery", "Travel"};
        for (int i = 0; i < names.length; i++) {
            categories.put(i + 1, names[i]);
        }
    }

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        @SuppressWarnings("unchecked")
        Map<String, Object> about = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8), Map.class);
        StoriesServer stories = new StoriesServer(about);
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/v1/", stories::handle);
        server.start();
        System.out.println("stories server listening on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath().substring("/v1/".length());
            Map<String, String> form = parseForm(exchange);
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, form, exchange);
            }
        } catch (Failure failure) {
            status = failure.status;
            answer = failureOf(failure.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = failureOf("The server could not handle the request");
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String method, String path, Map<String, String> form, HttpExchange exchange) throws Failure {
        // The app's GET requests carry their argument (a story id, a user id or "<category>_<offset>")
        // in the "story_id" header.
        String argument = exchange.getRequestHeaders().getFirst("story_id");
        String session = exchange.getRequestHeaders().getFirst("ID");
        String key = method + " " + path;
        switch (key) {
            case "POST users/signup":
                return signUp(form);
            case "POST users/signin":
                return signIn(form);
            case "POST check":
                return check(required(form, "other"));
            case "POST reset":
                return reset(required(form, "email"));
            case "GET categories":
                return categoryList();
            case "GET about":
                return about;
            default:
                break;
        }
        User user = userOf(session);
        switch (key) {
            case "POST validate":
                if (!user.id.equals(form.get("user_id"))) {
                    throw new Failure(401, "Please sign in again");
                }
                return new HashMap<>();
            case "POST logout":
                sessions.remove(session);
                return success("You are signed out");
            case "POST device/registration":
                user.token = required(form, "token");
                return success("Device registered with token " + user.token);
            case "GET stories":
                return storyPage(user, argument);
            case "GET stories/my":
                return myStories(user, argument);
            case "POST stories/new":
                return newStory(user, form);
            case "POST stories/update":
                return updateStory(user, form);
            case "POST stories/delete":
                stories.remove(ownStory(user, form).id);
                return success("Your story is deleted");
            case "POST likes/new":
                return like(user, form);
            case "GET likes":
                return likes(story(argument));
            case "POST comment/new":
                return comment(user, form);
            case "GET comments":
                return comments(story(argument));
            case "GET user/profile":
                return profile(user, existingUser(argument));
            case "GET profile":
                return profile(user, user);
            case "POST follow":
                return follow(user, existingUser(required(form, "user_to")));
            case "POST unfollow":
                return unfollow(user, existingUser(required(form, "user_to")));
            case "GET followers":
                return following(user);
            case "POST change":
                return changePassword(user, form);
            case "POST username/update":
                return rename(user, required(form, "name"));
            case "POST feedback":
                return recordFeedback(user, form);
            case "GET weekly/likes":
                return weeklyMostLiked();
            default:
                throw new Failure(404, "Unknown request: " + key);
        }
    }

    private Object signUp(Map<String, String> form) throws Failure {
        String userId = required(form, "user_id");
        String email = required(form, "email");
        if (users.containsKey(userId) || userByEmail(email) != null) {
            throw new Failure(409, "That user ID or email is already registered");
        }
        User user = new User();
        user.id = userId;
        user.email = email;
        user.firstName = required(form, "name");
        user.lastName = required(form, "last_name");
        user.password = required(form, "pass");
        users.put(userId, user);
        return success("Your account is ready, " + user.firstName + ". Please sign in.");
    }

    private Object signIn(Map<String, String> form) throws Failure {
        String login = required(form, "user_email_id");
        User user = users.containsKey(login) ? users.get(login) : userByEmail(login);
        if (user == null || !user.password.equals(form.get("pass"))) {
            throw new Failure(401, "Wrong user ID, email or password");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user.id);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("user_id", user.id);
        info.put("name", user.name());
        info.put("session_id", session);
        info.put("email", user.email);
        info.put("abbv", initials(user));
        return info;
    }

    /** "email_<address>" or "user_id_<id>": an empty success means the value is free. */
    private Object check(String query) throws Failure {
        boolean taken;
        if (query.startsWith("email_")) {
            taken = userByEmail(query.substring("email_".length())) != null;
        } else if (query.startsWith("user_id_")) {
            taken = users.containsKey(query.substring("user_id_".length()));
        } else {
            throw new Failure(400, "Unknown check: " + query);
        }
        return success(taken ? "taken" : "");
    }

    private Object reset(String email) throws Failure {
        if (userByEmail(email) == null) {
            throw new Failure(404, "No account uses " + email);
        }
        return success("A link to reset your password was sent to " + email);
    }

    private Object categoryList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, String> category : categories.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("cat_id", category.getKey());
            item.put("category_name", category.getValue());
            list.add(item);
        }
        return single("categories", list);
    }

    /** argument "<category>_<offset>"; category 0 means every category. Newest stories first. */
    private Object storyPage(User reader, String argument) throws Failure {
        String[] parts = argument == null ? new String[0] : argument.split("_");
        if (parts.length != 2) {
            throw new Failure(400, "Expected <category>_<offset>");
        }
        int category = Integer.parseInt(parts[0]);
        List<Story> matching = new ArrayList<>();
        for (Story story : newestFirst()) {
            if (category == 0 || story.categoryId == category) {
                matching.add(story);
            }
        }
        return page(reader, matching, Integer.parseInt(parts[1]));
    }

    private Object myStories(User user, String offset) {
        List<Story> own = new ArrayList<>();
        for (Story story : newestFirst()) {
            if (story.authorId.equals(user.id)) {
                own.add(story);
            }
        }
        return page(user, own, Integer.parseInt(offset));
    }

    private Object page(User reader, List<Story> list, int offset) {
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = offset; i < Math.min(list.size(), offset + PAGE_SIZE); i++) {
            page.add(storyJson(reader, list.get(i)));
        }
        return single("stories", page);
    }

    private Object newStory(User user, Map<String, String> form) throws Failure {
        int category = Integer.parseInt(required(form, "category"));
        if (!categories.containsKey(category)) {
            throw new Failure(400, "Choose a category");
        }
        Story story = new Story();
        story.id = nextStoryId++;
        story.authorId = user.id;
        story.title = required(form, "title");
        story.text = required(form, "story");
        story.categoryId = category;
        stories.put(story.id, story);
        return success("Your story is published");
    }

    private Object updateStory(User user, Map<String, String> form) throws Failure {
        Story story = ownStory(user, form);
        story.title = required(form, "title");
        story.text = required(form, "story");
        return success("Your story is updated");
    }

    private Object like(User user, Map<String, String> form) throws Failure {
        Story story = story(required(form, "story_id"));
        if (Boolean.parseBoolean(required(form, "isLiked"))) {
            story.likes.put(user.id, System.currentTimeMillis());
            return success("Liked");
        }
        story.likes.remove(user.id);
        return success("Like removed");
    }

    private Object likes(Story story) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Long> like : story.likes.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("liked_by", like.getKey());
            item.put("user_image", null);
            item.put("liked_at", time(like.getValue()));
            list.add(item);
        }
        return single("likes", list);
    }

    private Object comment(User user, Map<String, String> form) throws Failure {
        Story story = story(required(form, "story_id"));
        String text = required(form, "comment");
        if (text.isEmpty() || text.length() > 254) {
            throw new Failure(400, "A comment has 1 to 254 characters");
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("comment", text);
        item.put("comment_by", user.id);
        item.put("user_image", null);
        item.put("posted_at", time(System.currentTimeMillis()));
        story.comments.add(item);
        return success("Comment added");
    }

    private Object comments(Story story) {
        return single("comments", story.comments);
    }

    private Object profile(User viewer, User user) {
        int storyCount = 0;
        for (Story story : stories.values()) {
            if (story.authorId.equals(user.id)) {
                storyCount++;
            }
        }
        Long followingSince = followsOf(viewer).get(user.id);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("user_image_url", null);
        item.put("user_followers", String.valueOf(followerCount(user)));
        item.put("user_tagline", tagline(user));
        item.put("user_desc", "Writing here since " + day(user.joinedAt));
        item.put("user_stories", String.valueOf(storyCount));
        item.put("following_from", followingSince == null ? null : day(followingSince));
        List<Object> list = new ArrayList<>();
        list.add(item);
        return single("profile", list);
    }

    private Object follow(User user, User followed) throws Failure {
        if (user == followed) {
            throw new Failure(400, "You can't follow yourself");
        }
        followsOf(user).put(followed.id, System.currentTimeMillis());
        return success("You follow " + followed.name() + " now");
    }

    private Object unfollow(User user, User followed) {
        followsOf(user).remove(followed.id);
        return success("You no longer follow " + followed.name());
    }

    private Object following(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Long> follow : followsOf(user).entrySet()) {
            User followed = users.get(follow.getKey());
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("thumbnails", null);
            item.put("user_to", followed.id);
            item.put("following_from", "Following since " + day(follow.getValue()));
            item.put("name", followed.name());
            item.put("user_tagline", tagline(followed));
            list.add(item);
        }
        return single("a", list);
    }

    private Object changePassword(User user, Map<String, String> form) throws Failure {
        if (!user.password.equals(form.get("old"))) {
            throw new Failure(401, "The old password is wrong");
        }
        user.password = required(form, "new");
        return success("Your password is changed. Please sign in again.");
    }

    private Object rename(User user, String name) {
        int space = name.lastIndexOf(' ');
        user.firstName = space < 0 ? name : name.substring(0, space);
        user.lastName = space < 0 ? "" : name.substring(space + 1);
        return success("Your name is changed");
    }

    private Object recordFeedback(User user, Map<String, String> form) throws Failure {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("user_id", user.id);
        item.put("msg", form.get("msg"));
        item.put("rating", Float.parseFloat(required(form, "rating")));
        feedback.add(item);
        return single("recorded", true);
    }

    /** The story with the most likes given in the last seven days. */
    private Object weeklyMostLiked() {
        long since = System.currentTimeMillis() - WEEK_MILLIS;
        Story best = null;
        int bestLikes = 0;
        for (Story story : stories.values()) {
            int likes = 0;
            for (long likedAt : story.likes.values()) {
                if (likedAt >= since) {
                    likes++;
                }
            }
            if (likes > bestLikes) {
                best = story;
                bestLikes = likes;
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("isFetched", best != null);
        if (best != null) {
            info.put("likes", String.valueOf(bestLikes));
            info.put("title", best.title);
            info.put("name", users.get(best.authorId).name());
            info.put("user_image_url", null);
        }
        return info;
    }

    private Map<String, Object> storyJson(User reader, Story story) {
        User author = users.get(story.authorId);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("story_id", String.valueOf(story.id));
        item.put("title", story.title);
        item.put("story", story.text);
        item.put("short_story", story.text.length() > 100 ? story.text.substring(0, 100) + "…" : story.text);
        item.put("posted_by", author.id);
        item.put("likes", story.likes.size());
        item.put("comments", story.comments.size());
        item.put("category", categories.get(story.categoryId));
        item.put("posted_at", time(story.postedAt));
        item.put("name", author.name());
        item.put("user_thumbs", null);
        item.put("isFollowing", String.valueOf(followsOf(reader).containsKey(author.id)));
        item.put("isLiked", String.valueOf(story.likes.containsKey(reader.id)));
        return item;
    }

    private List<Story> newestFirst() {
        List<Story> list = new ArrayList<>(stories.values());
        java.util.Collections.reverse(list);
        return list;
    }

    private User userOf(String session) throws Failure {
        String userId = session == null ? null : sessions.get(session);
        if (userId == null) {
            throw new Failure(401, "Please sign in again");
        }
        return users.get(userId);
    }

    private User existingUser(String userId) throws Failure {
        User user = userId == null ? null : users.get(userId);
        if (user == null) {
            throw new Failure(404, "No such user");
        }
        return user;
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private Story story(String storyId) throws Failure {
        Story story = null;
        try {
            story = stories.get(Long.parseLong(storyId));
        } catch (NumberFormatException e) {
            // answered as not found below
        }
        if (story == null) {
            throw new Failure(404, "No such story");
        }
        return story;
    }

    private Story ownStory(User user, Map<String, String> form) throws Failure {
        Story story = story(required(form, "story_id"));
        if (!story.authorId.equals(user.id)) {
            throw new Failure(403, "Only the author can change a story");
        }
        return story;
    }

    private Map<String, Long> followsOf(User user) {
        return follows.computeIfAbsent(user.id, id -> new LinkedHashMap<>());
    }

    private int followerCount(User user) {
        int count = 0;
        for (Map<String, Long> followed : follows.values()) {
            if (followed.containsKey(user.id)) {
                count++;
            }
        }
        return count;
    }

    private static String tagline(User user) {
        return "@" + user.id;
    }

    private static String initials(User user) {
        return (user.firstName.substring(0, 1) + (user.lastName.isEmpty() ? "" : user.lastName.substring(0, 1))).toUpperCase();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    private static String required(Map<String, String> form, String field) throws Failure {
        String value = form.get(field);
        if (value == null) {
            throw new Failure(400, "Missing " + field);
        }
        return value;
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, Object> success(String message) {
        return single("success", message);
    }

    private static Map<String, Object> failureOf(String message) {
        return single("failure", message);
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        InputStream in = exchange.getRequestBody();
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            raw.write(buffer, 0, n);
        }
        String body = new String(raw.toByteArray(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(name, value);
        }
        return form;
    }
}
