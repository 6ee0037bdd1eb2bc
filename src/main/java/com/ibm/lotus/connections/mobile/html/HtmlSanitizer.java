package com.ibm.lotus.connections.mobile.html;

import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;

import java.util.Arrays;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.owasp.html.HtmlChangeListener;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.PolicyFactory;

/**
 * Removes unsupported markup from HTML, optionally rewriting server links.
 */
public class HtmlSanitizer {

  /**
   * Each of these patterns is written to match a whole attribute value, with no anchors of its
   * own.
   */
  private static final Pattern directionPattern =
      Pattern.compile("(?:ltr|rtl|auto)");

  private static final Pattern tableFramePattern =
      Pattern.compile("(?:void|above|below|hsides|lhs|rhs|vsides|box|border)");

  private static final Pattern tableRulesPattern =
      Pattern.compile("(?:none|groups|rows|cols|all)");

  private static final Pattern colorNamePattern =
      Pattern.compile("(?:aqua|black|blue|fuchsia|gray|grey|green|lime|maroon" +
          "|navy|olive|purple|red|silver|teal|white|yellow|)");

  /**
   * A '#' followed by exactly 3 or 6 hex digits: "#abc" and "#aabbcc" match, "#abcd" does not.
   */
  private static final Pattern hexColorPattern =
      Pattern.compile("(?:#(?:[0-9a-fA-F]{3}(?:[0-9a-fA-F]{3})?))");

  /**
   * Digits with at most one trailing percent sign: "50" and "50%" match, "50px" and "-5" do not.
   */
  private static final Pattern percentPattern = Pattern.compile("[0-9]+%?");

  // plaintext: letters, digits, comma, quote, period, whitespace, dash, underscore, parentheses and numeric entities
  private static final Pattern textPattern = Pattern.compile(
      "(?:[\\p{L}\\p{N},'\\.\\s\\-_\\(\\)]|&[0-9]{2};)*");

  private static final Pattern forPattern = Pattern.compile("[a-zA-Z0-9\\:\\-_\\.]+");

  private static final Pattern titlePattern = Pattern.compile("[\\p{L}\\p{N}\\s\\-_',:\\[\\]!\\./\\\\\\(\\)&]*");

  private static final Pattern classPattern = Pattern.compile("[a-zA-Z0-9\\s,\\-_]+");

  // relative URLs, but not "javascript:" URLs
  private static final Pattern relativeUrlPattern =
      Pattern.compile("(?:[\\p{L}\\p{N}\\\\\\.\\#@\\$%\\+&;\\-_~,\\?=/!]+|\\#(\\w)+)");

  // absolute URLs only, no javascript
  private static final Pattern absoluteUrlPattern =
      Pattern.compile("\\s*(?:(?:ht|f)tps?://|mailto:|ibmscp://|tel:|file:///|content://)" +
          "[\\p{L}\\p{N}][\\p{L}\\p{N}\\p{Zs}\\.\\#@\\$%\\+&;:\\-_~,\\?=/!\\(\\)]*+\\s*");

  /**
   * Optional sign, then an integer or a decimal: "3", "-2.", ".5" and "+1.25" match. Exponents
   * such as "1e3" do not.
   */
  private static final Pattern numberPattern =
      Pattern.compile("[+-]?(?:(?:[0-9]+(?:\\.[0-9]*)?)|\\.[0-9]+)");

  private static final Pattern identifierPattern = Pattern.compile("[a-zA-Z0-9\\-_\\$]+");
  private static final Pattern horizontalAlignPattern = Pattern.compile("(?i)center|left|right|justify|char");
  private static final Pattern verticalAlignPattern = Pattern.compile("(?i)baseline|bottom|middle|top");

  /**
   * The returned predicate's test(value) is true only when either pattern matches the entire value,
   * because matches() is used rather than find(). For example, "red" matches by name and "#fff"
   * matches as hex.
   */
  private static Predicate<String> eitherMatches(Pattern p1, Pattern p2) {
    final Pattern fp1 = p1;
    final Pattern fp2 = p2;
    return new Predicate<String>() {
      @Override
      public boolean test(String value) {
        return fp1.matcher(value).matches() || fp2.matcher(value).matches();
      }
    };
  }

  private static final Predicate<String> colorMatcher = eitherMatches(colorNamePattern, hexColorPattern);
  private static final Predicate<String> urlMatcher = eitherMatches(relativeUrlPattern, absoluteUrlPattern);

  private static final Pattern historyBackPattern =
      Pattern.compile("(?:javascript:)?\\Qhistory.go(-1)\\E");

  /**
   * DOTALL lets this accept zero or one character of any kind, including a newline, so "" and "."
   * both match.
   */
  private static final Pattern anyCharPattern =
      Pattern.compile(".?", Pattern.DOTALL);

  /**
   * Built once when the class loads and shared by sanitize(String, RewriteMode). Several
   * attributes (align, background, bgcolor, width, name) appear more than once, each time with a
   * different element list and value pattern.
   */
  public static final PolicyFactory whitelistPolicy = new HtmlPolicyBuilder()
      .allowAttributes("name", "href").onElements("a")
      .allowAttributes("id").globally()
      .allowAttributes("class").matching(classPattern).globally()
      .allowAttributes("lang").matching(Pattern.compile("[a-zA-Z]{2,20}")).globally()
      .allowAttributes("title").matching(titlePattern).globally()
      .allowAttributes("style").globally()
      .allowAttributes("dir").matching(directionPattern).globally()
      .allowAttributes("align").matching(horizontalAlignPattern).onElements("p")
      .allowAttributes("for").matching(forPattern).onElements("label")
      .allowAttributes("color").matching(colorMatcher).onElements("font")
      .allowAttributes("face").matching(Pattern.compile("[\\w;, \\-]+")).onElements("font")
      .allowAttributes("size").matching(numberPattern).onElements("font")

      // URL protocols
      .allowUrlProtocols("http", "https", "mailto", "ibmscp", "tel", "file", "content", "ibmverse", "maas360browser", "sametime", "stmeetings")
      .allowAttributes("allowfullscreen", "frameborder", "longdesc", "scrolling", "sandbox", "seamless").onElements("iframe")
      .allowAttributes("nohref").onElements("a")
      .allowAttributes("name").matching(identifierPattern).onElements("img", "iframe")
      .allowAttributes("autoplay", "buffered", "controls", "loop", "muted", "played", "preload", "volume", "poster").onElements("audio", "video")
      .allowAttributes("src").matching(urlMatcher).onElements("img", "iframe", "audio", "video")
      .allowAttributes("alt").matching(textPattern).onElements("img")
      .allowAttributes("border", "hspace", "vspace").matching(numberPattern).onElements("img")
      .allowAttributes("border", "cellpadding", "cellspacing").matching(numberPattern).onElements("table")
      .allowAttributes("frame").matching(tableFramePattern).onElements("table")
      .allowAttributes("rules").matching(tableRulesPattern).onElements("table")
      .allowAttributes("bgcolor").matching(colorMatcher).onElements("table")
      .allowAttributes("background").matching(relativeUrlPattern).onElements("table")
      .allowAttributes("align").matching(horizontalAlignPattern).onElements("table")
      .allowAttributes("noresize").matching(Pattern.compile("(?i)noresize")).onElements("table")
      .allowAttributes("background").matching(relativeUrlPattern).onElements("td", "th", "tr")
      .allowAttributes("bgcolor").matching(colorMatcher).onElements("td", "th")

      // HTML tables
      .allowAttributes("abbr").matching(textPattern).onElements("td", "th")
      .allowAttributes("axis", "headers").matching(identifierPattern).onElements("td", "th")
      .allowAttributes("scope").matching(Pattern.compile("(?i)(?:row|col)(?:group)?")).onElements("td", "th")
      .allowAttributes("nowrap").onElements("td", "th")

      // HTML5 media
      .allowAttributes("src", "type").onElements("source")

      // other
      .allowAttributes("marginheight", "marginwidth").matching(numberPattern).onElements("iframe")
      .allowAttributes("height", "width").matching(percentPattern).onElements("table", "td", "th", "tr", "img", "iframe", "video")
      .allowAttributes("align").matching(horizontalAlignPattern).onElements("thead", "tbody", "tfoot", "img", "td", "th", "tr", "colgroup", "col")
      .allowAttributes("valign").matching(verticalAlignPattern).onElements("thead", "tbody", "tfoot", "td", "th", "tr", "colgroup", "col")
      .allowAttributes("charoff").matching(percentPattern).onElements("td", "th", "tr", "colgroup", "col", "thead", "tbody", "tfoot")
      .allowAttributes("char").matching(anyCharPattern).onElements("td", "th", "tr", "colgroup", "col", "thead", "tbody", "tfoot")
      .allowAttributes("colspan", "rowspan").matching(numberPattern).onElements("td", "th")
      .allowAttributes("span", "width").matching(percentPattern).onElements("colgroup", "col")

      // elements
      .allowElements("a", "label", "noscript", "h1", "h2", "h3", "h4", "h5", "h6", "s", "del", "p", "i", "b", "u", "strong",
          "em", "small", "big", "pre", "code", "cite", "samp", "sub", "sup", "strike", "center", "blockquote",
          "hr", "br", "col", "font", "map", "span", "div", "img", "ul", "ol", "li", "dd", "dt", "dl", "tbody",
          "thead", "tfoot", "table", "td", "th", "tr", "colgroup", "fieldset", "legend", "audio", "video", "iframe", "source")
      .toFactory();

  /**
   * Logs the tags and attributes discarded by the sanitizer.
   */
  private static final HtmlChangeListener<Void> discardListener = new HtmlChangeListener<Void>() {
    // These callbacks only log at the finer level. They do not change what gets discarded.
    @Override
    public void discardedTag(Void context, String elementName) {
      AppLogger.logFiner("HtmlSanitizer discarding tag: %s", elementName);
    }

    @Override
    public void discardedAttributes(Void context, String elementName, String... attributeNames) {
      AppLogger.logFiner("HtmlSanitizer discarding attributes: %s for tag: %s",
          Arrays.toString(attributeNames), elementName);
    }
  };

  /**
   * Specifies how server links in the HTML should be rewritten when being sanitized.
   */
  public enum RewriteMode {
    /** The HTML will not be rewritten */
    NONE,
    /**
     * Passes the active server authority to rewriteLinks first and the server URL authority
     * second. The https flag comes from the server URL's scheme.
     */
    FROM_SERVER,
    /**
     * Passes the two authorities in the opposite order. The https flag comes from
     * getServerScheme().
     */
    TO_SERVER
  }

  /**
   * Sanitizes the provided HTML, removing any unsupported markup.
   *
   * @param html The HTML to be sanitized.  If this is {@code null} or empty, then it is returned
   *             unmodified.
   * @param rewriteMode How to treat server URLs for the purpose of rewriting links
   * @return The modified HTML.
   */
  public static String sanitize(String html, RewriteMode rewriteMode) {
    // Always uses the shared whitelistPolicy.
    return sanitize(html, whitelistPolicy, rewriteMode);
  }

  /**
   * Sanitizes the provided HTML, removing any unsupported markup.
   *
   * @param html The HTML to be sanitized.  If this is {@code null} or empty, then it is returned
   *             unmodified.
   * @param policy The policy with which to filter the data.  If this is {@code null}
   *        then the HTML is returned unmodified.
   * @param rewriteMode How to treat server URLs for the purpose of rewriting links
   * @return The modified HTML.
   */
  public static String sanitize(String html, PolicyFactory policy,
                                RewriteMode rewriteMode) {
    // The input is returned untouched when the policy is null, when html is null or empty, or when
    // FeatureFlags.isEnabled(2048) is false.
    if (policy != null && !TextUtils.isEmpty(html)
        && FeatureFlags.isEnabled(2048)) {

      // Filtering runs before rewriting, so only links that survived the policy are rewritten.
      html = policy.sanitize(html, discardListener, null);

      ServerConfig config = ServerConfig.getCurrentInstance();
      // With no current ServerConfig, the filtered HTML is still returned, just without any link
      // rewriting.
      if (rewriteMode != RewriteMode.NONE && config != null) {
        String serverUrlAuthority = config.getServerUrlAsUri().getAuthority();
        String activeServerAuthority = config.getServerAuthority();

        if (rewriteMode == RewriteMode.FROM_SERVER) {
          boolean isHttps = "https"
              .equalsIgnoreCase(config.getServerUrlAsUri().getScheme());
          html = HtmlTextFormatter.rewriteLinks(html, activeServerAuthority,
              serverUrlAuthority, isHttps);

        } else if (rewriteMode == RewriteMode.TO_SERVER) {
          boolean isHttps = "https".equalsIgnoreCase(config.getServerScheme());
          html = HtmlTextFormatter.rewriteLinks(html, serverUrlAuthority,
              activeServerAuthority, isHttps);
        }
      }
    }

    return html;
  }
}
