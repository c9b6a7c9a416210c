package gameserver;

import com.garbevan.crossword.dbClasses.AndroidPromoInfo;
import com.garbevan.crossword.dbClasses.RatingInfo;
import com.garbevan.crossword.dbClasses.RatingResult;
import com.garbevan.crossword.dbClasses.RegisterInfoScanword;
import com.garbevan.crossword.dbClasses.RegisterResultScanword;
import com.garbevan.crossword.dbClasses.ScanwordSaveNameInfo;
import com.garbevan.crossword.dbClasses.ScanwordSocialInfo;
import com.garbevan.crossword.dbClasses.ScanwordSocialResult;
import com.garbevan.crossword.dbClasses.SimpleInfo;
import com.garbevan.crossword.dbClasses.SimpleResult;
import com.garbevan.crossword.dbClasses.UserRatings;
import com.garbevan.crossword.dbClasses.WriteToUsInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.ToIntFunction;

/**
 * Stand-in for the game's rating server, which is not rebuilt: a small HTTP server on a free
 * loopback port that answers every AppsService path with JSON in the shapes of the dbClasses and
 * keeps its players in memory.
 */
public class GameServer {

    private static class Player {
        int id;
        String password;
        String photo = "";
        int vkId;
        final Map<String, String> names = new HashMap<>();
        final Map<String, RatingInfo> figures = new HashMap<>();
    }

    private final Gson gson = new Gson();
    private final Map<Integer, Player> players = new TreeMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        route("/crosswordregister/", RegisterInfoScanword.class, false, (player, info) -> Register());
        route("/crosswordusername/", ScanwordSaveNameInfo.class, true, this::SaveName);
        route("/saveinfocrossword/", RatingInfo.class, true, (player, info) -> {
            player.figures.put(info.language, info);
            return Simple(true, "");
        });
        route("/crosswordratings/", RatingInfo.class, true, this::Ratings);
        route("/crosswordreset/", SimpleInfo.class, true, (player, info) -> {
            player.figures.clear();
            return Simple(true, "");
        });
        route("/crosswordsocial/", ScanwordSocialInfo.class, true, (player, info) -> {
            player.photo = info.photo == null ? "" : info.photo;
            player.vkId = info.vk_id;
            ScanwordSocialResult result = new ScanwordSocialResult();
            result.status = true;
            return result;
        });
        route("/crosswordsociallogout/", SimpleInfo.class, true, (player, info) -> {
            player.photo = "";
            player.vkId = 0;
            return Simple(true, "");
        });
        route("/loadandroidadvert/", AndroidPromoInfo.class, false, (player, info) -> Simple(true, ""));
        route("/writetous/", WriteToUsInfo.class, false, (player, info) -> Simple(true, ""));
        server.start();
    }

    /**
     * The base address to put in Constant.ServerLink.
     */
    public String getLink() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private <T> void route(String path, Class<T> type, boolean checked, BiFunction<Player, T, Object> handler) {
        server.createContext(path, exchange -> {
            Object answer;
            synchronized (players) {
                JsonObject json = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                if (json == null)
                    json = new JsonObject();
                Player player = null;
                if (checked && json.has("user_id") && json.has("password"))
                    player = players.get(json.get("user_id").getAsInt());
                if (checked && (player == null || !player.password.equals(json.get("password").getAsString())))
                    answer = Simple(false, "Unknown user or wrong password");
                else
                    answer = handler.apply(player, gson.fromJson(json, type));
            }
            byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static SimpleResult Simple(boolean status, String message) {
        SimpleResult result = new SimpleResult();
        result.status = status;
        result.message = message;
        return result;
    }

    private RegisterResultScanword Register() {
        Player player = new Player();
        player.id = players.size() + 1;
        player.password = Long.toHexString(random.nextLong());
        players.put(player.id, player);
        RegisterResultScanword result = new RegisterResultScanword();
        result.status = true;
        result.user_id = player.id;
        result.password = player.password;
        return result;
    }

    private SimpleResult SaveName(Player player, ScanwordSaveNameInfo info) {
        if (info.name == null || info.name.trim().isEmpty())
            return Simple(false, "The name must not be empty");
        player.names.put(info.language, info.name.trim());
        return Simple(true, "");
    }

    private RatingResult Ratings(Player player, RatingInfo info) {
        player.figures.put(info.language, info);
        RatingResult result = new RatingResult();
        result.status = true;
        result.user_places_scanword = Rank(info.language, f -> f.rating_scanword, false);
        result.user_places_time = Rank(info.language, f -> f.time, true);
        result.user_places_diamonds = Rank(info.language, f -> f.diamonds, false);
        result.totalPlacesScanword = result.myPlaceScanword = Place(result.user_places_scanword, player);
        result.totalPlacesTime = result.myPlaceTime = Place(result.user_places_time, player);
        result.totalPlacesDiamonds = result.myPlaceDiamonds = Place(result.user_places_diamonds, player);
        result.myRatingScanword = Value(result.user_places_scanword, result.myPlaceScanword);
        result.myRatingTime = Value(result.user_places_time, result.myPlaceTime);
        result.myRatingDiamonds = Value(result.user_places_diamonds, result.myPlaceDiamonds);
        return result;
    }

    /**
     * Players with figures in the language, high first; lowFirst ranks low first and leaves out
     * players with no value.
     */
    private ArrayList<UserRatings> Rank(String language, ToIntFunction<RatingInfo> value, boolean lowFirst) {
        ArrayList<UserRatings> rows = new ArrayList<>();
        for (Player player : players.values()) {
            RatingInfo figures = player.figures.get(language);
            if (figures == null || (lowFirst && value.applyAsInt(figures) <= 0))
                continue;
            UserRatings row = new UserRatings();
            row.id = player.id;
            row.name = player.names.getOrDefault(language, "");
            row.photo = player.photo;
            row.level = value.applyAsInt(figures);
            rows.add(row);
        }
        Comparator<UserRatings> order = Comparator.comparingInt(row -> row.level);
        rows.sort(lowFirst ? order : order.reversed());
        return rows;
    }

    private static int Place(ArrayList<UserRatings> rows, Player player) {
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).id == player.id)
                return i + 1;
        return 0;
    }

    private static int Value(ArrayList<UserRatings> rows, int place) {
        return place == 0 ? 0 : rows.get(place - 1).level;
    }
}
