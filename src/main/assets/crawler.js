// Run by the browser in the loaded page: hands each link and media source of the page to the app
// (Fragment.onWebCallback, which keeps the media links), then tells it the crawl is done.
(function () {
    var nodes = document.querySelectorAll('a[href], video[src], audio[src], source[src], embed[src], iframe[src]');
    for (var i = 0; i < nodes.length; i++) {
        var url = nodes[i].href || nodes[i].src;
        if (url) Fragment.onWebCallback(url);
    }
    Fragment.onWebCallback('==crawldone');
})();
