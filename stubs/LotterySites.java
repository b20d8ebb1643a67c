/*
 * Stand-in for the two lottery history sites that LotteryDataFactory reads, kaijiang.zhcw.com
 * (lotteries 1-3) and www.lottery.gov.cn (lotteries 4-8); not those sites. It is reached as an
 * HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the factory's URLs stay as
 * they are. Each history page is made on each request from a draw list kept in DRAWS_DIR, one
 * file a lottery, newest draw first, a line "date term code code ...", PAGE_SIZE draws a page; a
 * page past the end holds no draw. Any other URL gets 404.
 *
 * Run: java stubs/LotterySites.java PORT [DRAWS_DIR]   (DRAWS_DIR defaults to stubs/draws)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LotterySites {
    static final int PAGE_SIZE = 5;
    static final Pattern ZHCW = Pattern.compile(
            "http://kaijiang\\.zhcw\\.com/zhcw/inc/(ssq|3d|qlc)/\\1_wqhg\\.jsp\\?pageNum=(\\d+)");
    static final Pattern GOV = Pattern.compile(
            "http://www\\.lottery\\.gov\\.cn/lottery/(dlt|pls|plw|qxc|eexw)/History\\.aspx\\?p=(\\d+)");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        final Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/draws");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, dir));
        server.start();
        System.out.println("lottery sites stand-in on port " + port);
    }

    static void answer(HttpExchange exchange, Path dir) throws IOException {
        String url = exchange.getRequestURI().toString();
        Matcher zhcw = ZHCW.matcher(url);
        Matcher gov = GOV.matcher(url);
        String page = null;
        if (zhcw.matches()) {
            page = zhcwPage(draws(dir, zhcw.group(1), Integer.parseInt(zhcw.group(2))));
        } else if (gov.matches()) {
            page = govPage(draws(dir, gov.group(1), Integer.parseInt(gov.group(2))));
        }
        byte[] body = (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The draws on one page (numbered from 1), each split into date, term and codes. */
    static List<String[]> draws(Path dir, String lottery, int page) throws IOException {
        List<String[]> all = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(lottery + ".txt"), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                all.add(line.trim().split("\\s+"));
            }
        }
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        return all.subList(Math.max(from, 0), Math.min(from + PAGE_SIZE, all.size()));
    }

    /** One table: a header row, then a row a draw with date, term and an em a code. */
    static String zhcwPage(List<String[]> draws) {
        StringBuilder sb = new StringBuilder("<html><body>\n<table>\n");
        sb.append("<tr><td>开奖日期</td><td>期号</td><td>中奖号码</td></tr>\n");
        for (String[] draw : draws) {
            sb.append("<tr><td>").append(draw[0]).append("</td><td>").append(draw[1]).append("</td><td>");
            for (int i = 2; i < draw.length; i++) {
                sb.append("<em>").append(draw[i]).append("</em>");
            }
            sb.append("</td></tr>\n");
        }
        return sb.append("</table>\n</body></html>\n").toString();
    }

    /**
     * The draws sit in the second table nested in the second top-level table, after two header
     * rows: term, date, then the codes under b, separated by spaces.
     */
    static String govPage(List<String[]> draws) {
        StringBuilder sb = new StringBuilder("<html><body>\n");
        sb.append("<table><tr><td>开奖公告</td></tr></table>\n");
        sb.append("<table><tr><td>\n<table><tr><td>历史开奖</td></tr></table>\n<table>\n");
        sb.append("<tr><td>期号</td><td>开奖日期</td><td>开奖号码</td></tr>\n");
        sb.append("<tr><td>第几期</td><td>年-月-日</td><td>号码</td></tr>\n");
        for (String[] draw : draws) {
            sb.append("<tr><td>").append(draw[1]).append("</td><td>").append(draw[0]).append("</td><td><b><font>");
            for (int i = 2; i < draw.length; i++) {
                sb.append(i > 2 ? " " : "").append(draw[i]);
            }
            sb.append("</font></b></td></tr>\n");
        }
        return sb.append("</table>\n</td></tr></table>\n</body></html>\n").toString();
    }
}
